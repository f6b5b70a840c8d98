// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public abstract class Job<JobT extends Job<JobT, RunT>, RunT extends Run<JobT, RunT>> implements Item {

    private final String name;

    protected Job(String name) {
        this.name = name;
    }

    @Override
    public String getFullName() {
        return name;
    }

    public String getUrl() {
        return "job/" + name + "/";
    }
}

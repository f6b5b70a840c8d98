// Stand-in for Jenkins core's hudson.model.Job: a named job whose builds are Runs.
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

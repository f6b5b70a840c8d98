// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

public class FreeStyleProject extends AbstractProject<FreeStyleProject, FreeStyleBuild> {

    public FreeStyleProject(String name) {
        super(name);
    }
}

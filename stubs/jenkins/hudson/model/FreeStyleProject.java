// Stand-in for Jenkins core's hudson.model.FreeStyleProject: the plain job a host makes.
package hudson.model;

public class FreeStyleProject extends AbstractProject<FreeStyleProject, FreeStyleBuild> {

    public FreeStyleProject(String name) {
        super(name);
    }
}

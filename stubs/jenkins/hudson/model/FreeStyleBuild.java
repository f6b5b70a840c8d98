// Stand-in for Jenkins core's hudson.model.FreeStyleBuild: a build of a FreeStyleProject whose log is a file.
package hudson.model;

import java.io.File;

public class FreeStyleBuild extends Run<FreeStyleProject, FreeStyleBuild> {

    public FreeStyleBuild(FreeStyleProject project, int number, File logFile) {
        super(project, number, logFile);
    }
}

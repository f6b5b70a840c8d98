// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

import java.io.File;

public class FreeStyleBuild extends Run<FreeStyleProject, FreeStyleBuild> {

    public FreeStyleBuild(FreeStyleProject project, int number, File logFile) {
        super(project, number, logFile);
    }
}

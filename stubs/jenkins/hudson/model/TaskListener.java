// Stand-in for Jenkins core's hudson.model.TaskListener: where a build step prints.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {

    PrintStream getLogger();
}

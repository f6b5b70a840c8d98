// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {

    PrintStream getLogger();
}

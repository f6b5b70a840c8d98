// Stand-in for Jenkins core, the host that loads the plug-in.
package hudson.model;

import hudson.scm.SCM;

public abstract class AbstractProject<P extends AbstractProject<P, R>, R extends Run<P, R>> extends Job<P, R> {

    protected AbstractProject(String name) {
        super(name);
    }

    /** The stand-in's jobs have no SCM configured. */
    public SCM getScm() {
        return null;
    }
}

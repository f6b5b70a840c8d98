// Stand-in for Jenkins core's hudson.model.AbstractProject: a job with a configured SCM.
package hudson.model;

import hudson.scm.SCM;

public abstract class AbstractProject<P extends AbstractProject<P, R>, R extends Run<P, R>> extends Job<P, R> {

    private SCM scm;

    protected AbstractProject(String name) {
        super(name);
    }

    public SCM getScm() {
        return scm;
    }

    public void setScm(SCM scm) {
        this.scm = scm;
    }
}

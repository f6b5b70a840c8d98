// Stand-in for the workflow-step-api plug-in.
package org.jenkinsci.plugins.workflow.steps;

public abstract class StepExecution {

    private final StepContext context;

    protected StepExecution(StepContext context) {
        this.context = context;
    }

    public StepContext getContext() {
        return context;
    }

    /** @return true when the step finished inside this call, false when it reports to its context later */
    public abstract boolean start() throws Exception;
}

// Stand-in for the workflow-step-api plug-in's SynchronousNonBlockingStepExecution: runs the step's
// blocking work on a thread of its own and reports the outcome to the context.
package org.jenkinsci.plugins.workflow.steps;

public abstract class SynchronousNonBlockingStepExecution<T> extends StepExecution {

    protected SynchronousNonBlockingStepExecution(StepContext context) {
        super(context);
    }

    protected abstract T run() throws Exception;

    @Override
    public final boolean start() {
        new Thread(() -> {
            try {
                getContext().onSuccess(run());
            } catch (Throwable t) {
                getContext().onFailure(t);
            }
        }, "step-execution").start();
        return false;
    }
}

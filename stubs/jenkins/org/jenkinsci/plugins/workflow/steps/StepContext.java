// Stand-in for the workflow-step-api plug-in; the host implements it.
package org.jenkinsci.plugins.workflow.steps;

import java.io.IOException;

public abstract class StepContext {

    public abstract <T> T get(Class<T> key) throws IOException, InterruptedException;

    public abstract void onSuccess(Object result);

    public abstract void onFailure(Throwable t);
}

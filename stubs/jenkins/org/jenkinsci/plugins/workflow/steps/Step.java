// Stand-in for the workflow-step-api plug-in's Step: a Pipeline step, configured and then started.
package org.jenkinsci.plugins.workflow.steps;

import hudson.model.Describable;

public abstract class Step implements Describable<Step> {

    public abstract StepExecution start(StepContext context) throws Exception;
}

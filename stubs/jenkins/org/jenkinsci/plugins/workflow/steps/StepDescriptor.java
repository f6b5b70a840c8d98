// Stand-in for the workflow-step-api plug-in.
package org.jenkinsci.plugins.workflow.steps;

import hudson.model.Descriptor;

import java.util.Set;

public abstract class StepDescriptor extends Descriptor<Step> {

    public abstract String getFunctionName();

    public abstract Set<? extends Class<?>> getRequiredContext();
}

/*
 * Runs an auto-fix for the build in its context: it claims the build in PendingExplanations, reads
 * the log's last lines or the lines matching a pattern, splits the allowed-path globs into a list,
 * and hands all of it with the SCM options to AutoFixOrchestrator, then prints the result's
 * message. The claim is released in a finally block, so the build does not stay marked pending
 * after an error; ConsolePageDecorator reads the same set to tell the console page that an
 * explanation is pending.
 */
package io.jenkins.plugins.explain_error;

import hudson.Extension;
import hudson.model.Run;
import hudson.model.TaskListener;

import io.jenkins.plugins.explain_error.autofix.AutoFixOrchestrator;
import io.jenkins.plugins.explain_error.autofix.AutoFixResult;
import io.jenkins.plugins.explain_error.provider.BaseAIProvider;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jenkinsci.plugins.workflow.steps.Step;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.StepDescriptor;
import org.jenkinsci.plugins.workflow.steps.StepExecution;
import org.jenkinsci.plugins.workflow.steps.SynchronousNonBlockingStepExecution;
import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.DataBoundSetter;

/**
 * The Pipeline step {@code explainError}: asks the configured AI provider for a fix of the failed
 * build and opens it as a pull request. It prints what happened and does not fail the build.
 */
public class ExplainErrorStep extends Step {

    /**
     * Passed unchanged to the orchestrator, as are the remote URL, type override, self-hosted
     * URLs, draft flag, timeout and template below.
     */
    @DataBoundSetter public String autoFixCredentialsId;
    /** Comma-separated globs of the paths a fix may change; blank for no list. */
    @DataBoundSetter public String autoFixAllowedPaths;
    @DataBoundSetter public String autoFixRemoteUrl;
    @DataBoundSetter public String scmTypeOverride;
    /**
     * All three self-hosted URLs are always passed, whatever the SCM type; this class does not
     * choose among them.
     */
    @DataBoundSetter public String autoFixGithubEnterpriseUrl;
    @DataBoundSetter public String autoFixGitlabUrl;
    @DataBoundSetter public String autoFixBitbucketUrl;
    @DataBoundSetter public boolean autoFixDraftPr;
    /**
     * In seconds and passed as is; no range is checked here.
     */
    @DataBoundSetter public int autoFixTimeoutSeconds = 300;
    @DataBoundSetter public String autoFixPrTemplate;
    /**
     * Read by LogLines.read together with the compiled pattern.
     */
    @DataBoundSetter public int maxLines = 100;
    /** A regular expression the log lines must match; blank for the last lines unfiltered. */
    @DataBoundSetter public String logPattern;

    /**
     * Takes no arguments, so every option comes from the public setter fields.
     */
    @DataBoundConstructor
    public ExplainErrorStep() {}

    @Override
    public StepExecution start(StepContext context) {
        // Each start gets a new Execution, which reads the options from this step when it runs.
        return new Execution(this, context);
    }

    private static final class Execution extends SynchronousNonBlockingStepExecution<Void> {

        /**
         * Transient, so the step is not serialized with the execution.
         */
        private final transient ExplainErrorStep step;

        Execution(ExplainErrorStep step, StepContext context) {
            super(context);
            this.step = step;
        }

        @Override
        protected Void run() throws Exception {
            Run<?, ?> run = getContext().get(Run.class);
            TaskListener listener = getContext().get(TaskListener.class);
            PrintStream log = listener.getLogger();
            // When the claim fails, the step returns before the try block, so it leaves alone the
            // entry that the other request still holds.
            if (!PendingExplanations.tryAdd(run)) {
                log.println("[AutoFix] A request is already pending for this build.");
                return null;
            }
            try {
                BaseAIProvider provider = GlobalConfigurationImpl.get().getAiProvider();
                // This return still passes through the finally block, which releases the claim.
                if (provider == null) {
                    log.println("[AutoFix] No AI provider is configured.");
                    return null;
                }
                // An invalid expression makes Pattern.compile throw PatternSyntaxException, which
                // leaves the step after the claim is released.
                Pattern pattern = isBlank(step.logPattern) ? null : Pattern.compile(step.logPattern);
                String errorLogs = String.join("\n", LogLines.read(run.getLogText(), step.maxLines, pattern));
                List<String> allowedPaths = isBlank(step.autoFixAllowedPaths) ? null
                        : Arrays.stream(step.autoFixAllowedPaths.split(",")).map(String::trim)
                                .filter(glob -> !glob.isEmpty()).toList();
                AutoFixResult result = new AutoFixOrchestrator().attemptAutoFix(run, errorLogs, provider,
                        step.autoFixCredentialsId, step.autoFixRemoteUrl, step.scmTypeOverride,
                        step.autoFixGithubEnterpriseUrl, step.autoFixGitlabUrl, step.autoFixBitbucketUrl,
                        allowedPaths, step.autoFixDraftPr, step.autoFixTimeoutSeconds, listener,
                        step.autoFixPrTemplate);
                // Only the message is printed; the status is not.
                log.println("[AutoFix] " + result.getMessage());
            } finally {
                PendingExplanations.remove(run);
            }
            return null;
        }

        /**
         * Treats null the same as empty or white space only.
         */
        private static boolean isBlank(String value) {
            return value == null || value.isBlank();
        }
    }

    @Extension
    public static final class DescriptorImpl extends StepDescriptor {

        @Override
        public String getFunctionName() {
            // The name a Pipeline script uses to call the step.
            return "explainError";
        }

        @Override
        public Set<? extends Class<?>> getRequiredContext() {
            // These are the two objects that run() takes from the context.
            return Set.of(Run.class, TaskListener.class);
        }

        @Override
        public String getDisplayName() {
            return "Explain the error and propose a fix";
        }
    }
}

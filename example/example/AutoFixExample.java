// Does Jenkins' part, and no more, to run the explainError step on a failed build (see the README).
package example;

import com.cloudbees.plugins.credentials.SystemCredentialsProvider;

import hudson.model.FreeStyleBuild;
import hudson.model.FreeStyleProject;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.util.Secret;

import io.jenkins.plugins.explain_error.ExplainErrorStep;
import io.jenkins.plugins.explain_error.GlobalConfigurationImpl;
import io.jenkins.plugins.explain_error.autofix.AutoFixAction;
import io.jenkins.plugins.explain_error.provider.OpenAIProvider;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.plaincredentials.impl.StringCredentialsImpl;
import org.jenkinsci.plugins.workflow.steps.StepContext;

public final class AutoFixExample {

    private AutoFixExample() {}

    /**
     * Arguments: the failed build's log file, the AI's URL, the remote URL, scmTypeOverride, the
     * self-hosted URL, and optionally the allowed paths.
     */
    public static void main(String[] args) throws Exception {
        // Configuration and credentials come first, because the step reads them when it runs.
        FreeStyleBuild build = failedBuild(args);
        run(step(args), build);
        // The outcome is read from the build, not from what the step returns.
        AutoFixAction action = build.getAction(AutoFixAction.class);
        System.out.println("AutoFixAction: " + action.getStatus() + ", " + action.getMessage()
                + ", PR " + action.getPrUrl());
    }

    /** Configures Jenkins as its administrator would, and makes the failed build. */
    public static FreeStyleBuild failedBuild(String[] args) {
        Jenkins.get().setRootUrl("http://localhost:8080/");
        // This id must equal autoFixCredentialsId in step().
        SystemCredentialsProvider.getInstance().getCredentials()
                .add(new StringCredentialsImpl("scm-token", Secret.fromString("example-token")));
        GlobalConfigurationImpl.get()
                .setAiProvider(new OpenAIProvider(args[1], "stand-in", Secret.fromString("example-key")));
        // args[0] is the log file of the failed build.
        return new FreeStyleBuild(new FreeStyleProject("example"), 1, new File(args[0]));
    }

    /** The step as a Jenkinsfile would give it; only the self-hosted URL of the chosen type is read. */
    public static ExplainErrorStep step(String[] args) {
        ExplainErrorStep step = new ExplainErrorStep();
        step.autoFixCredentialsId = "scm-token";
        step.autoFixRemoteUrl = args[2];
        step.scmTypeOverride = args[3];
        step.autoFixGithubEnterpriseUrl = args[4];
        step.autoFixGitlabUrl = args[4];
        step.autoFixBitbucketUrl = args[4];
        // With five arguments there is no list of allowed paths.
        step.autoFixAllowedPaths = args.length > 5 ? args[5] : null;
        return step;
    }

    /** Runs the step with a context that hands it the build and a listener printing to standard output. */
    public static void run(ExplainErrorStep step, Run<?, ?> build) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // A lambda is enough: getLogger is the one method the listener has to supply.
        TaskListener listener = () -> System.out;
        step.start(new StepContext() {
            @Override
            public <T> T get(Class<T> key) {
                // Answers only the two types named in getRequiredContext; any other key gets null.
                return key == Run.class ? key.cast(build) : key == TaskListener.class ? key.cast(listener) : null;
            }

            @Override
            public void onSuccess(Object result) {
                done.complete(result);
            }

            @Override
            public void onFailure(Throwable t) {
                done.completeExceptionally(t);
            }
        }).start();
        // Blocks until the execution calls onSuccess or onFailure; a failure is rethrown wrapped
        // in an ExecutionException.
        done.get();
    }
}

package io.jenkins.plugins.explain_error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cloudbees.plugins.credentials.SystemCredentialsProvider;
import com.cloudbees.plugins.credentials.impl.UsernamePasswordCredentialsImpl;
import com.fasterxml.jackson.databind.ObjectMapper;

import example.AutoFixExample;

import hudson.model.FreeStyleBuild;
import hudson.util.Secret;

import io.jenkins.plugins.explain_error.autofix.AutoFixAction;
import io.jenkins.plugins.explain_error.autofix.AutoFixStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jenkinsci.plugins.plaincredentials.impl.StringCredentialsImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.StubServers;

/** The step on a failed build, as the example runs it, against the servers in stubs/servers. */
class ExplainErrorStepTest {

    /**
     * Replaces "two" with "2" in the seeded a.txt, giving "one\n2\nthree\n".
     */
    private static final String MODIFY = "@@ -1,3 +1,3 @@\n one\n-two\n+2\n three\n";

    @TempDir
    static Path dir;
    private static StubServers servers;
    /**
     * Static and mutable: the timeout test lowers it to 1 and restores 300 afterwards.
     */
    private static int timeoutSeconds = 300;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("seed/src"));
        Files.writeString(dir.resolve("seed/src/a.txt"), "one\ntwo\nthree\n");
        Files.writeString(dir.resolve("log"), "[INFO] Building\n[ERROR] two is not a number\nFinished: FAILURE\n");
        // Port 0 takes any free port. "read-only" is also the secret of the "read" credential
        // below, with which the acme/ro case expects failure and no new branch.
        servers = StubServers.start(0, dir.resolve("seed"), dir.resolve("reply.json"), "read-only");
        SystemCredentialsProvider.getInstance().getCredentials().addAll(List.of(
                new UsernamePasswordCredentialsImpl("user", "bot", "push"),
                new StringCredentialsImpl("read", Secret.fromString("read-only"))));
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    /** Runs the step with the AI answering this suggestion, for the repository at {@code path}. */
    private static FreeStyleBuild explain(boolean fixable, String diff, String type, String path, String selfHosted,
            String credentialsId, String allowedPaths) throws Exception {
        // The JSON sits after prose, so the step must find it inside the text. Each reply also
        // creates NOTES.md, which is expected to hold "note" with no newline.
        Files.writeString(dir.resolve("reply.json"), "Here it is:\n" + new ObjectMapper().writeValueAsString(Map.of(
                "fixable", fixable, "confidence", "high", "title", "Fix the second line", "changes", List.of(
                        Map.of("filePath", "src/a.txt", "action", "modify", "unifiedDiff", diff),
                        Map.of("filePath", "NOTES.md", "action", "create", "unifiedDiff", "@@ -0,0 +1 @@\n+note\n")))));
        String url = servers.url();
        // The argument order AutoFixExample reads: the log file, the AI base, the remote URL, the
        // SCM type and the self-hosted API base on the stub server.
        String[] args = {dir.resolve("log").toString(), url + "/v1", url + "/" + path + ".git", type, url + selfHosted};
        FreeStyleBuild build = AutoFixExample.failedBuild(args);
        ExplainErrorStep step = AutoFixExample.step(args);
        step.autoFixCredentialsId = credentialsId;
        step.autoFixAllowedPaths = allowedPaths;
        step.autoFixTimeoutSeconds = timeoutSeconds;
        AutoFixExample.run(step, build);
        return build;
    }

    private static AutoFixStatus status(FreeStyleBuild build) {
        return build.getAction(AutoFixAction.class).getStatus();
    }

    /**
     * Each row gives the type, the remote path, the owner and name the parser should derive, the
     * extra API base path and the credential id. GitLab's owner keeps its whole namespace, and
     * Bitbucket Server's drops the "scm" segment.
     */
    @ParameterizedTest
    @CsvSource({
        "github, acme/gh, acme, gh, '', scm-token",
        "gitlab, group/sub/gl, group/sub, gl, '', user",
        "bitbucket, team/bb, team, bb, /2.0, scm-token",
        "bitbucketserver, scm/PROJ/bbs, PROJ, bbs, '', user",
    })
    void opensAPullRequestWithThePatchedAndTheNewFile(String type, String path, String owner, String name,
            String selfHosted, String credentialsId) throws Exception {
        AutoFixAction action = explain(true, MODIFY, type, path, selfHosted, credentialsId, null)
                .getAction(AutoFixAction.class);

        assertEquals(AutoFixStatus.CREATED, action.getStatus(), action.getMessage());
        assertEquals(Map.of("src/a.txt", "one\n2\nthree\n", "NOTES.md", "note"),
                servers.branches(owner, name).get(action.getBranchName()));
        Map<String, Object> pr = servers.pullRequests(owner, name).get(0);
        // The branch targets main, and the title gains the "fix: " prefix.
        assertEquals(List.of(action.getBranchName(), "main", "fix: Fix the second line", action.getPrUrl()),
                List.of(pr.get("head"), pr.get("base"), pr.get("title"), pr.get("url")));
    }

    @Test
    void stopsBeforeAPullRequest() throws Exception {
        // A token that may not push fails the attempt before any branch is created.
        assertEquals(AutoFixStatus.FAILED, status(explain(true, MODIFY, "github", "acme/ro", "", "read", null)));
        assertEquals(Set.of("main"), servers.branches("acme", "ro").keySet());

        // The context line "zero" is in no file, so the hunk cannot apply, and still nothing is
        // pushed.
        String nowhere = "@@ -1,2 +1,2 @@\n zero\n-two\n+2\n";
        assertEquals(AutoFixStatus.FAILED, status(explain(true, nowhere, "github", "acme/nm", "", "scm-token", null)));
        assertEquals(Set.of("main"), servers.branches("acme", "nm").keySet());

        // A suggestion that is not fixable is skipped, yet its proposal is kept for display.
        FreeStyleBuild notFixable = explain(false, MODIFY, "github", "acme/nf", "", "scm-token", null);
        assertEquals(AutoFixStatus.SKIPPED_LOW_CONFIDENCE, status(notFixable));
        assertTrue(notFixable.getAction(AutoFixAction.class).hasProposedChanges());

        assertEquals(AutoFixStatus.SKIPPED_PATH_NOT_ALLOWED,
                status(explain(true, MODIFY, "github", "acme/pa", "", "scm-token", "src/**")));

        // Without a credential the attempt must fail before the AI is asked, so the chat count
        // stays the same.
        int asked = servers.chatRequests();
        assertEquals(AutoFixStatus.FAILED, status(explain(true, MODIFY, "github", "acme/nc", "", null, null)));
        assertEquals(asked, servers.chatRequests());
    }

    @Test
    void aTimedOutAttemptCreatesNothingAfterIt() throws Exception {
        // A one-second budget, which runs out while the lock below is held.
        timeoutSeconds = 1;
        FreeStyleBuild build;
        // The SCM replacement answers under its own lock, so holding it keeps the attempt waiting.
        synchronized (servers) {
            build = explain(true, MODIFY, "github", "acme/to", "", "scm-token", null);
        }
        timeoutSeconds = 300;
        // Gives the abandoned attempt time to go on after the lock is released, so a branch it
        // wrongly created would show.
        Thread.sleep(2000);
        assertEquals(AutoFixStatus.TIMED_OUT, status(build));
        assertEquals(Set.of("main"), servers.branches("acme", "to").keySet());
    }

    @Test
    void aBuildAlreadyPendingAsksNothing() throws Exception {
        FreeStyleBuild build = AutoFixExample.failedBuild(new String[] {"log", servers.url() + "/v1"});
        ExplainErrorStep step = new ExplainErrorStep();
        step.autoFixCredentialsId = "scm-token";
        // A build already marked pending must make the step return without a chat request.
        PendingExplanations.add(build);
        int asked = servers.chatRequests();
        AutoFixExample.run(step, build);
        // Removed so the mark does not stay for later tests.
        PendingExplanations.remove(build);
        assertEquals(asked, servers.chatRequests());
    }
}

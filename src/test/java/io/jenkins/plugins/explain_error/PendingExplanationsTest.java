package io.jenkins.plugins.explain_error;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.FreeStyleBuild;
import hudson.model.FreeStyleProject;

import java.io.File;

import org.junit.jupiter.api.Test;

class PendingExplanationsTest {

    /**
     * Each test removes its mark, since the pending set outlives the test.
     */
    private final FreeStyleBuild run = new FreeStyleBuild(new FreeStyleProject("pending"), 1, new File("log"));

    @Test
    void onlyOneCallerMarksABuild() {
        assertTrue(PendingExplanations.tryAdd(run));
        assertFalse(PendingExplanations.tryAdd(run));
        assertTrue(PendingExplanations.contains(run));
        PendingExplanations.remove(run);
        assertFalse(PendingExplanations.contains(run));
    }

    @Test
    void expiredEntryIsNotPendingAndCanBeReclaimed() {
        // One millisecond past MAX_AGE_MILLIS, so the entry has expired and tryAdd may claim the
        // build again.
        PendingExplanations.add(run, System.currentTimeMillis() - PendingExplanations.MAX_AGE_MILLIS - 1);
        assertTrue(PendingExplanations.tryAdd(run));
        // Expired again, to show that contains also ignores an expired entry.
        PendingExplanations.add(run, System.currentTimeMillis() - PendingExplanations.MAX_AGE_MILLIS - 1);
        assertFalse(PendingExplanations.contains(run));
        PendingExplanations.remove(run);
    }
}

package io.jenkins.plugins.explain_error.autofix;

/** How an auto-fix attempt ended. */
public enum AutoFixStatus {
    /**
     * Each status has a factory method in AutoFixResult.
     */
    CREATED,
    SKIPPED_LOW_CONFIDENCE,
    SKIPPED_PATH_NOT_ALLOWED,
    TIMED_OUT,
    FAILED
}

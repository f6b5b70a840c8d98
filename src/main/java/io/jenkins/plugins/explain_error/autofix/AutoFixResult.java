/*
 * Pairs each status with a message that a user can read. The factories fix the wording for each
 * status, so ExplainErrorStep can print getMessage alone.
 */
package io.jenkins.plugins.explain_error.autofix;

/** The outcome of an auto-fix attempt, with a message a user can read. */
public record AutoFixResult(AutoFixStatus status, String message) {

    public static AutoFixResult created(String prUrl, String branchName) {
        // The message embeds the URL and branch as given, for example "Pull request created: <url>
        // (branch b)".
        return new AutoFixResult(AutoFixStatus.CREATED,
                "Pull request created: " + prUrl + " (branch " + branchName + ")");
    }

    public static AutoFixResult skippedLowConfidence() {
        return new AutoFixResult(AutoFixStatus.SKIPPED_LOW_CONFIDENCE,
                "Auto-fix skipped: the AI found no confident fix.");
    }

    public static AutoFixResult skippedPathNotAllowed(String path) {
        return new AutoFixResult(AutoFixStatus.SKIPPED_PATH_NOT_ALLOWED,
                "Auto-fix skipped: the fix would change a path that is not allowed: " + path);
    }

    public static AutoFixResult timedOut() {
        return new AutoFixResult(AutoFixStatus.TIMED_OUT, "Auto-fix timed out.");
    }

    public static AutoFixResult failed(String message) {
        // Puts a prefix on the caller's text: failed("no token") gives "Auto-fix failed: no
        // token".
        return new AutoFixResult(AutoFixStatus.FAILED, "Auto-fix failed: " + message);
    }

    /**
     * Returns the same value as the record's own status() accessor, as getMessage does for
     * message().
     */
    public AutoFixStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

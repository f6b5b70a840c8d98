/*
 * Records on the build how an auto-fix attempt ended. The status, message, pull request details,
 * timestamp and SCM type are fixed at construction, while the suggestion is attached later through
 * setSuggestion and may stay null. As an Action, it shows on the build under the URL "autofix".
 */
package io.jenkins.plugins.explain_error.autofix;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import hudson.model.Action;

/** The outcome of an auto-fix attempt, kept on the build with its pull request or proposed changes. */
public class AutoFixAction implements Action {

    private final AutoFixStatus status;
    @CheckForNull
    private final String prUrl;
    @CheckForNull
    private final String branchName;
    private final String message;
    @CheckForNull
    private final String prTitle;
    private final long timestamp;
    @CheckForNull
    private final String scmType;
    /**
     * Not final: it is set after construction and may stay null when nothing was proposed.
     */
    @CheckForNull
    private FixSuggestion suggestion;

    public AutoFixAction(AutoFixStatus status, @CheckForNull String prUrl, @CheckForNull String branchName,
            String message, @CheckForNull String prTitle, long timestamp, @CheckForNull String scmType) {
        this.status = status;
        this.prUrl = prUrl;
        this.branchName = branchName;
        this.message = message;
        this.prTitle = prTitle;
        this.timestamp = timestamp;
        this.scmType = scmType;
    }

    public void setSuggestion(@CheckForNull FixSuggestion suggestion) {
        this.suggestion = suggestion;
    }

    /** True when a suggestion with at least one change is kept for the user to read. */
    public boolean hasProposedChanges() {
        // Checks for a null list as well as an empty one, since the JSON answer may leave out
        // "changes"; a suggestion with changes [] gives false.
        return suggestion != null && suggestion.changes() != null && !suggestion.changes().isEmpty();
    }

    public AutoFixStatus getStatus() {
        return status;
    }

    @CheckForNull
    public String getPrUrl() {
        return prUrl;
    }

    @CheckForNull
    public String getBranchName() {
        return branchName;
    }

    public String getMessage() {
        return message;
    }

    @CheckForNull
    public String getPrTitle() {
        return prTitle;
    }

    @CheckForNull
    public FixSuggestion getSuggestion() {
        return suggestion;
    }

    @Override
    public String getIconFileName() {
        return "symbol-build";
    }

    @Override
    public String getDisplayName() {
        return "AI Auto-Fix";
    }

    @Override
    public String getUrlName() {
        // Relative to the build page, so the page is found at the build's URL followed by
        // "autofix".
        return "autofix";
    }
}

package io.jenkins.plugins.explain_error.autofix;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The AI's answer to a fix request, as the JSON object it is asked for.
 *
 * @param confidence {@code high}, {@code medium} or {@code low}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record FixSuggestion(
        boolean fixable,
        String confidence,
        String fixType,
        String title,
        String explanation,
        List<FileChange> changes) {

    /**
     * One file to change.
     *
     * @param filePath relative to the repository root
     * @param action {@code modify} or {@code create}
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record FileChange(String filePath, String action, String unifiedDiff, String description) {}
}

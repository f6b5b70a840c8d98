package io.jenkins.plugins.explain_error.autofix;

/** The AI service asked for a fix, implemented by LangChain4j's {@code AiServices}. */
public interface FixAssistant {

    /** What the answer must look like; the provider adds the job it is about. */
    String SYSTEM_MESSAGE = """
            You fix failed Jenkins builds. Answer the build log with one JSON object and nothing else, \
            with exactly these fields: "fixable" (false when the failure is not in the repository's files), \
            "confidence" ("high", "medium" or "low"), "fixType" (such as "code" or "dependency"), \
            "title" (a commit subject), "explanation" (the root cause), and "changes": a list of \
            {"filePath" (relative to the repository root), "action" ("modify" or "create"), \
            "unifiedDiff", "description"}. Each unifiedDiff is a unified diff with @@ hunks against \
            the file as it is on the default branch.""";

    /**
     * Returns the raw answer. Its field names must match FixSuggestion's components, since Jackson
     * maps the JSON by name.
     */
    String suggestFix(String errorLogs);
}

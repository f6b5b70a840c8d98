package io.jenkins.plugins.explain_error.autofix;

/**
 * The AI service asked for a fix, implemented by LangChain4j's {@code AiServices}.
 */
public interface FixAssistant {

    /** What the answer must look like; the provider adds the job it is about. */
    String SYSTEM_MESSAGE = """
            You fix failed Jenkins builds. Read the build log the user sends and answer with one \
            JSON object and nothing else, with exactly these fields:
            "fixable": true when the failure can be fixed by changing files of the repository, \
            false when it is not in the repository's files (an outage, a flaky test, the build machine);
            "confidence": "high", "medium" or "low";
            "fixType": a short word for the kind of fix, such as "dependency", "code" or "config";
            "title": one short line that could be a commit subject;
            "explanation": the root cause, in a few sentences;
            "changes": a list of objects with "filePath" (relative to the repository root), \
            "action" ("modify" or "create"), "unifiedDiff" and "description".
            Each unifiedDiff is in unified format with @@ hunks against the file as it is on the \
            default branch; for "create" every line of the new file is an added line.""";

    String suggestFix(String errorLogs);
}

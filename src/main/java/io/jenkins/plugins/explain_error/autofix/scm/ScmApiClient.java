package io.jenkins.plugins.explain_error.autofix.scm;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.IOException;
import java.util.Map;

/** The calls auto-fix makes on a hosting service's REST API. */
public interface ScmApiClient {

    /** Fails when the token may not push to the repository. */
    void validateWriteAccess() throws IOException;

    String getDefaultBranch() throws IOException;

    void createBranch(String name, String fromBranch) throws IOException;

    /** @return the file's content on {@code ref}, or null when there is no such file */
    @CheckForNull
    String getFileContent(String path, String ref) throws IOException;

    /**
     * Every path goes into one commit on the branch. Each value is the file's whole new content.
     */
    void commitFiles(String branch, String message, Map<String, String> contentsByPath) throws IOException;

    /**
     * head is the branch carrying the changes, and base is the branch it merges into.
     */
    PullRequest createPullRequest(String title, String body, String head, String base, boolean draft)
            throws IOException;

    void deleteBranch(String name) throws IOException;
}

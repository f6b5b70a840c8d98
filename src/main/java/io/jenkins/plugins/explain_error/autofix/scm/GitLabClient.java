package io.jenkins.plugins.explain_error.autofix.scm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** GitLab, gitlab.com or self-managed, through the REST API v4. */
final class GitLabClient extends RestClient {

    /** The Developer role, the least that may push. */
    private static final int DEVELOPER_ACCESS = 30;

    private final String api;

    GitLabClient(ScmRepo repo) {
        super(repo);
        // The project is addressed by its full path as one encoded segment, since enc also encodes
        // slashes: "group/sub" and "gl" become "group%2Fsub%2Fgl".
        this.api = repo.baseUrl() + "/projects/" + enc(repo.owner() + "/" + repo.repoName());
    }

    @Override
    public void validateWriteAccess() throws IOException {
        var permissions = getJson(api).path("permissions");
        // Either project or group membership may grant push, so the higher level counts. A
        // membership that is absent reads as 0.
        int level = Math.max(permissions.path("project_access").path("access_level").asInt(0),
                permissions.path("group_access").path("access_level").asInt(0));
        if (level < DEVELOPER_ACCESS) {
            throw new IOException("The token may not push to " + repo.owner() + "/" + repo.repoName()
                    + " (access level " + level + ")");
        }
    }

    @Override
    public String getDefaultBranch() throws IOException {
        return getJson(api).path("default_branch").asText();
    }

    @Override
    public void createBranch(String name, String fromBranch) throws IOException {
        send("POST", api + "/repository/branches?branch=" + enc(name) + "&ref=" + enc(fromBranch),
                null, null, false);
    }

    @Override
    public String getFileContent(String path, String ref) throws IOException {
        // The whole file path is one encoded segment here, slashes included, unlike a path joined
        // with encPath.
        return getRaw(api + "/repository/files/" + enc(path) + "/raw?ref=" + enc(ref));
    }

    @Override
    public void commitFiles(String branch, String message, Map<String, String> contentsByPath) throws IOException {
        List<Map<String, String>> actions = new ArrayList<>();
        for (Map.Entry<String, String> file : contentsByPath.entrySet()) {
            // A file that is not on the branch (null from the 404) is created, and any other file
            // is updated. This costs one GET per file.
            String action = getFileContent(file.getKey(), branch) != null ? "update" : "create";
            actions.add(Map.of("action", action, "file_path", file.getKey(), "content", file.getValue()));
        }
        sendJson("POST", api + "/repository/commits",
                Map.of("branch", branch, "commit_message", message, "actions", actions));
    }

    @Override
    public PullRequest createPullRequest(String title, String body, String head, String base, boolean draft)
            throws IOException {
        return new PullRequest(sendJson("POST", api + "/merge_requests", Map.of(
                "source_branch", head,
                "target_branch", base,
                "title", draft ? "Draft: " + title : title,
                "description", body)).path("web_url").asText());
    }

    @Override
    public void deleteBranch(String name) throws IOException {
        send("DELETE", api + "/repository/branches/" + enc(name), null, null, false);
    }
}

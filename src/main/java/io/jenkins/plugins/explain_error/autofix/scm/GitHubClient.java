/*
 * Drives one GitHub or GitHub Enterprise repository through RestClient, with every path built on
 * the /repos/owner/name URL. Branches are made and moved through the git refs API. A commit is
 * built from the git data API: the branch head, its tree, a new tree holding the changed files, a
 * commit of that tree, and then the ref moved to the commit.
 */
package io.jenkins.plugins.explain_error.autofix.scm;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** GitHub and GitHub Enterprise, through the REST API v3. */
final class GitHubClient extends RestClient {

    private final String api;

    GitHubClient(ScmRepo repo) {
        super(repo);
        this.api = repo.baseUrl() + "/repos/" + enc(repo.owner()) + "/" + enc(repo.repoName());
    }

    @Override
    public void validateWriteAccess() throws IOException {
        // The repository's reply tells the token's permissions. A missing push flag reads as false
        // and fails the check.
        if (!getJson(api).path("permissions").path("push").asBoolean()) {
            throw new IOException("The token may not push to " + repo.owner() + "/" + repo.repoName());
        }
    }

    @Override
    public String getDefaultBranch() throws IOException {
        return getJson(api).path("default_branch").asText();
    }

    @Override
    public void createBranch(String name, String fromBranch) throws IOException {
        // The new ref points at the head commit of fromBranch.
        sendJson("POST", api + "/git/refs", Map.of("ref", "refs/heads/" + name, "sha", headSha(fromBranch)));
    }

    private String headSha(String branch) throws IOException {
        // Reads the commit SHA that the branch ref points to.
        return getJson(api + "/git/ref/heads/" + encPath(branch)).path("object").path("sha").asText();
    }

    @Override
    public String getFileContent(String path, String ref) throws IOException {
        // The raw media type makes GitHub return the file's bytes instead of a JSON wrapper.
        return getRaw(api + "/contents/" + encPath(path) + "?ref=" + enc(ref),
                "Accept", "application/vnd.github.raw+json");
    }

    /** One commit: a tree over the branch head's tree, a commit of it, and the branch moved to it. */
    @Override
    public void commitFiles(String branch, String message, Map<String, String> contentsByPath) throws IOException {
        String parent = headSha(branch);
        String baseTree = getJson(api + "/git/commits/" + parent).path("tree").path("sha").asText();
        // Mode 100644 commits each file as a regular, non-executable file.
        List<Map<String, String>> tree = contentsByPath.entrySet().stream()
                .map(e -> Map.of("path", e.getKey(), "mode", "100644", "type", "blob", "content", e.getValue()))
                .toList();
        // Building on base_tree keeps every file that is not in the map as it was at the parent
        // commit.
        String treeSha = sendJson("POST", api + "/git/trees", Map.of("base_tree", baseTree, "tree", tree))
                .path("sha").asText();
        String commitSha = sendJson("POST", api + "/git/commits",
                Map.of("message", message, "tree", treeSha, "parents", List.of(parent))).path("sha").asText();
        // Sent without force, so GitHub moves the branch only as a fast-forward from the parent
        // read above.
        sendJson("PATCH", api + "/git/refs/heads/" + encPath(branch), Map.of("sha", commitSha));
    }

    @Override
    public PullRequest createPullRequest(String title, String body, String head, String base, boolean draft)
            throws IOException {
        // html_url is the pull request's web page.
        return new PullRequest(sendJson("POST", api + "/pulls",
                Map.of("title", title, "body", body, "head", head, "base", base, "draft", draft))
                .path("html_url").asText());
    }

    @Override
    public void deleteBranch(String name) throws IOException {
        // Deleting the ref deletes the branch.
        send("DELETE", api + "/git/refs/heads/" + encPath(name), null, null, false);
    }
}

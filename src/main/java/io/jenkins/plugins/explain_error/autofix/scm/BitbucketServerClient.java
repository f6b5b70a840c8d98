/*
 * Drives one Bitbucket Server or Data Center repository through RestClient, addressed by project
 * key (the owner) and repository name. Branches are given to the server as full refs/heads/ names.
 * Each file is committed on its own as a multipart PUT, and branches are deleted through the
 * separate branch-utils API.
 */
package io.jenkins.plugins.explain_error.autofix.scm;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Bitbucket Server and Data Center, through the REST API 1.0. */
final class BitbucketServerClient extends RestClient {

    private final String api;

    BitbucketServerClient(ScmRepo repo) {
        super(repo);
        this.api = repo.baseUrl() + "/projects/" + enc(repo.owner()) + "/repos/" + enc(repo.repoName());
    }

    @Override
    public void validateWriteAccess() throws IOException {
        // Searches for this repository among those the token may write to; a size of zero means
        // the token is not allowed to push.
        if (getJson(repo.baseUrl() + "/repos?projectkey=" + enc(repo.owner()) + "&name=" + enc(repo.repoName())
                + "&permission=REPO_WRITE").path("size").asInt() <= 0) {
            throw new IOException("The token may not push to " + repo.owner() + "/" + repo.repoName());
        }
    }

    @Override
    public String getDefaultBranch() throws IOException {
        // displayId is the branch name without the refs/heads/ prefix.
        return getJson(api + "/branches/default").path("displayId").asText();
    }

    @Override
    public void createBranch(String name, String fromBranch) throws IOException {
        // The branch starts at the head of fromBranch, given as a full ref.
        sendJson("POST", api + "/branches", Map.of("name", name, "startPoint", "refs/heads/" + fromBranch));
    }

    @Override
    public String getFileContent(String path, String ref) throws IOException {
        // The at parameter takes the full ref, encoded.
        return getRaw(api + "/raw/" + encPath(path) + "?at=" + enc("refs/heads/" + ref));
    }

    /**
     * The API edits one file a commit, each on top of the branch's head when the file exists. The
     * token header lets a multipart request past the server's XSRF check.
     */
    @Override
    public void commitFiles(String branch, String message, Map<String, String> contentsByPath) throws IOException {
        // One PUT for each file, in the map's order, so each file becomes a separate commit on the
        // branch.
        for (Map.Entry<String, String> file : contentsByPath.entrySet()) {
            Map<String, String> parts = new LinkedHashMap<>();
            parts.put("content", file.getValue());
            parts.put("message", message);
            parts.put("branch", branch);
            // When the file has content on the branch, the edit must name the branch's latest
            // commit. That commit is read again for every file, so it includes the files committed
            // before this one.
            if (getFileContent(file.getKey(), branch) != null) {
                parts.put("sourceCommitId", getJson(api + "/commits?until=" + enc("refs/heads/" + branch)
                        + "&limit=1").path("values").path(0).path("id").asText());
            }
            // A fresh random boundary for each request, so the boundary does not appear in the
            // content.
            String boundary = UUID.randomUUID().toString();
            StringBuilder body = new StringBuilder();
            // Each part is a boundary line, a Content-Disposition header naming the field, an
            // empty line, and then the value.
            parts.forEach((name, value) -> body.append("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                    .append(value).append("\r\n"));
            // The boundary followed by "--" closes the multipart body.
            body.append("--").append(boundary).append("--\r\n");
            send("PUT", api + "/browse/" + encPath(file.getKey()), "multipart/form-data; boundary=" + boundary,
                    body.toString(), false, "X-Atlassian-Token", "no-check");
        }
    }

    @Override
    public PullRequest createPullRequest(String title, String body, String head, String base, boolean draft)
            throws IOException {
        // The URL is the href of the reply's first self link.
        return new PullRequest(sendJson("POST", api + "/pull-requests", Map.of(
                "title", title,
                "description", body,
                "fromRef", Map.of("id", "refs/heads/" + head),
                "toRef", Map.of("id", "refs/heads/" + base),
                "draft", draft)).path("links").path("self").path(0).path("href").asText());
    }

    @Override
    public void deleteBranch(String name) throws IOException {
        // The branch-utils API sits beside the REST API: a base URL ending in /rest/api/1.0
        // becomes one ending in /rest/branch-utils/1.0. Any other base URL is used unchanged.
        String branchUtils = repo.baseUrl().replaceFirst("/rest/api/1\\.0$", "/rest/branch-utils/1.0");
        sendJson("DELETE", branchUtils + "/projects/" + enc(repo.owner()) + "/repos/" + enc(repo.repoName())
                + "/branches", Map.of("name", "refs/heads/" + name));
    }
}

/*
 * Drives one Bitbucket Cloud repository through RestClient's getJson, getRaw, send and sendJson.
 * The repository URL is built once from the base URL and the encoded owner and name. Each
 * operation is one or two REST calls: a branch is made from its source branch's head hash, all
 * files go in one form post, and the pull request URL is read from the reply.
 */
package io.jenkins.plugins.explain_error.autofix.scm;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Bitbucket Cloud, through the REST API 2.0. */
final class BitbucketCloudClient extends RestClient {

    /**
     * Permission values that allow a push; any other value, or none, fails the check.
     */
    private static final Set<String> WRITE_PERMISSIONS = Set.of("write", "admin");

    private final String api;

    BitbucketCloudClient(ScmRepo repo) {
        super(repo);
        this.api = repo.baseUrl() + "/repositories/" + enc(repo.owner()) + "/" + enc(repo.repoName());
    }

    @Override
    public void validateWriteAccess() throws IOException {
        String fullName = repo.owner() + "/" + repo.repoName();
        // Lists the token user's permission on the one repository with this full name. When no
        // entry matches, the path gives an empty string, so the error shows permission ''.
        String permission = getJson(repo.baseUrl() + "/user/permissions/repositories?q="
                + enc("repository.full_name=\"" + fullName + "\""))
                .path("values").path(0).path("permission").asText();
        if (!WRITE_PERMISSIONS.contains(permission)) {
            throw new IOException("The token may not push to " + fullName + " (permission '" + permission + "')");
        }
    }

    @Override
    public String getDefaultBranch() throws IOException {
        // The repository's main branch name.
        return getJson(api).path("mainbranch").path("name").asText();
    }

    @Override
    public void createBranch(String name, String fromBranch) throws IOException {
        // Two calls are needed: first the head hash of the source branch, then a new branch that
        // points at it.
        String hash = getJson(api + "/refs/branches/" + encPath(fromBranch)).path("target").path("hash").asText();
        sendJson("POST", api + "/refs/branches", Map.of("name", name, "target", Map.of("hash", hash)));
    }

    @Override
    public String getFileContent(String path, String ref) throws IOException {
        return getRaw(api + "/src/" + enc(ref) + "/" + encPath(path));
    }

    /** One commit, as a form: one field a file, named by its path from the root. */
    @Override
    public void commitFiles(String branch, String message, Map<String, String> contentsByPath) throws IOException {
        // The message and branch are fields of their own; each file is one more field, named by
        // its path with a leading slash, for example "/pom.xml", and holding its new content.
        String form = "message=" + enc(message) + "&branch=" + enc(branch)
                + contentsByPath.entrySet().stream()
                        .map(e -> "&" + enc("/" + e.getKey()) + "=" + enc(e.getValue()))
                        .collect(Collectors.joining());
        send("POST", api + "/src", "application/x-www-form-urlencoded", form, false);
    }

    @Override
    public PullRequest createPullRequest(String title, String body, String head, String base, boolean draft)
            throws IOException {
        // The reply's links.html.href is the pull request's web address.
        return new PullRequest(sendJson("POST", api + "/pullrequests", Map.of(
                "title", title,
                "description", body,
                "source", Map.of("branch", Map.of("name", head)),
                "destination", Map.of("branch", Map.of("name", base)),
                "draft", draft)).path("links").path("html").path("href").asText());
    }

    @Override
    public void deleteBranch(String name) throws IOException {
        // No content type and no body.
        send("DELETE", api + "/refs/branches/" + encPath(name), null, null, false);
    }
}

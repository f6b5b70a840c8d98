package io.jenkins.plugins.explain_error.autofix.scm;

/** Makes the REST client for a repository's hosting service. */
public final class ScmClientFactory {

    private ScmClientFactory() {}

    public static ScmApiClient create(ScmRepo repo) {
        // There is no default branch, so a new ScmType constant fails to compile until it is given
        // a client here.
        return switch (repo.scmType()) {
            case GITHUB -> new GitHubClient(repo);
            case GITLAB -> new GitLabClient(repo);
            case BITBUCKET -> new BitbucketCloudClient(repo);
            case BITBUCKET_SERVER -> new BitbucketServerClient(repo);
        };
    }
}

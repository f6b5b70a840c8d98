package io.jenkins.plugins.explain_error.autofix.scm;

/** The hosting services a pull request can be opened on. */
public enum ScmType {
    /**
     * ScmClientFactory must map each constant to a client.
     */
    GITHUB,
    GITLAB,
    /** Bitbucket Cloud. */
    BITBUCKET,
    /** Bitbucket Server and Data Center. */
    BITBUCKET_SERVER
}

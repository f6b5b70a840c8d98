package io.jenkins.plugins.explain_error.autofix.scm;

/** An opened pull (or merge) request, by its web address. */
public record PullRequest(String url) {}

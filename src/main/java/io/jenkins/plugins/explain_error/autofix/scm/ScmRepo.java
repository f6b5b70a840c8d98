package io.jenkins.plugins.explain_error.autofix.scm;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A repository on a hosting service: where its REST API is, who owns it, and the token to call it with.
 *
 * @param baseUrl the REST API base, such as {@code https://api.github.com}
 * @param owner the GitHub owner, the whole GitLab namespace, the Bitbucket workspace or project key
 */
public record ScmRepo(ScmType scmType, String baseUrl, String owner, String repoName, String token) {

    /** {@code user@host:path}, the short form of an SSH remote. */
    private static final Pattern SCP_LIKE = Pattern.compile("^(?:[^@/]+@)?([^:/]+):(.+)$");

    /** What a remote URL tells: the web site of its host and the path of the repository. */
    private record Remote(String site, String host, List<String> path) {

        static Remote of(String remoteUrl) {
            String url = remoteUrl.strip();
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            if (url.endsWith(".git")) {
                url = url.substring(0, url.length() - ".git".length());
            }
            Matcher scp = SCP_LIKE.matcher(url);
            String scheme = "https";
            String host;
            String authority;
            String path;
            if (url.contains("://")) {
                URI uri = URI.create(url);
                host = uri.getHost();
                if (host == null) {
                    throw new IllegalArgumentException("Remote URL has no host: " + remoteUrl);
                }
                // The port of an SSH remote is not the port of the web site
                boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
                scheme = web ? uri.getScheme() : "https";
                authority = web && uri.getPort() >= 0 ? host + ":" + uri.getPort() : host;
                path = uri.getPath();
            } else if (scp.matches()) {
                host = scp.group(1);
                authority = host;
                path = scp.group(2);
            } else {
                throw new IllegalArgumentException("Not a remote URL: " + remoteUrl);
            }
            List<String> segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toList();
            if (segments.size() < 2) {
                throw new IllegalArgumentException("Remote URL names no owner and repository: " + remoteUrl);
            }
            return new Remote(scheme + "://" + authority, host.toLowerCase(Locale.ROOT), segments);
        }
    }

    /** Reads a remote URL and detects the hosting service and its API base from the host. */
    public static ScmRepo parse(String remoteUrl, String token) {
        Remote remote = Remote.of(remoteUrl);
        String host = remote.host();
        ScmType type;
        if (host.contains("github")) {
            type = ScmType.GITHUB;
        } else if (host.contains("gitlab")) {
            type = ScmType.GITLAB;
        } else if (host.equals("bitbucket.org")) {
            type = ScmType.BITBUCKET;
        } else if (host.contains("bitbucket") || remote.path().get(0).equals("scm")) {
            type = ScmType.BITBUCKET_SERVER;
        } else {
            throw new IllegalArgumentException("Cannot tell the SCM type of " + remoteUrl
                    + "; set scmTypeOverride to github, gitlab, bitbucket or bitbucketserver");
        }
        return of(type, remote, token, null);
    }

    /**
     * Reads owner and name from a remote URL for the given type.
     *
     * @param baseUrl the API base, or null for the type's default
     */
    public static ScmRepo parseWithOverride(String remoteUrl, String token, ScmType type,
            @CheckForNull String baseUrl) {
        return of(type, Remote.of(remoteUrl), token, baseUrl);
    }

    public ScmRepo withBaseUrl(String url) {
        return new ScmRepo(scmType, url, owner, repoName, token);
    }

    private static ScmRepo of(ScmType type, Remote remote, String token, @CheckForNull String baseUrl) {
        List<String> path = remote.path();
        String owner = switch (type) {
            case GITLAB -> String.join("/", path.subList(0, path.size() - 1));
            case BITBUCKET_SERVER -> path.get(0).equals("scm") && path.size() > 2 ? path.get(1) : path.get(0);
            default -> path.get(0);
        };
        String base = baseUrl != null ? baseUrl : switch (type) {
            case GITHUB -> remote.host().equals("github.com") ? "https://api.github.com" : remote.site() + "/api/v3";
            case GITLAB -> remote.host().equals("gitlab.com") ? "https://gitlab.com/api/v4" : remote.site() + "/api/v4";
            case BITBUCKET -> "https://api.bitbucket.org/2.0";
            case BITBUCKET_SERVER -> remote.site() + "/rest/api/1.0";
        };
        return new ScmRepo(type, base, owner, path.get(path.size() - 1), token);
    }
}

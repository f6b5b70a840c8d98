package io.jenkins.plugins.explain_error.autofix.scm;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A repository on a hosting service, with its REST API base and the token to call it with.
 *
 * @param owner the GitHub owner, the whole GitLab namespace, the Bitbucket workspace or project key
 */
public record ScmRepo(ScmType scmType, String baseUrl, String owner, String repoName, String token) {

    /** {@code user@host:path}, the short form of an SSH remote. */
    private static final Pattern SCP_LIKE = Pattern.compile("^(?:[^@/]+@)?([^:/]+):(.+)$");

    /** Reads a remote URL and detects the hosting service and its API base from the host. */
    public static ScmRepo parse(String remoteUrl, String token) {
        return of(null, remoteUrl, token, null);
    }

    /** Reads owner and name from a remote URL for the given type; a null base keeps the type's default. */
    public static ScmRepo parseWithOverride(String remoteUrl, String token, ScmType type,
            @CheckForNull String baseUrl) {
        return of(type, remoteUrl, token, baseUrl);
    }

    public ScmRepo withBaseUrl(String url) {
        return new ScmRepo(scmType, url, owner, repoName, token);
    }

    private static ScmRepo of(@CheckForNull ScmType type, String remoteUrl, String token, @CheckForNull String baseUrl) {
        String url = remoteUrl.strip().replaceAll("/+$", "").replaceAll("\\.git$", "");
        Matcher scp = SCP_LIKE.matcher(url);
        String site;
        String host;
        String path;
        if (url.contains("://")) {
            URI uri = URI.create(url);
            host = uri.getHost();
            if (host == null) {
                throw new IllegalArgumentException("Remote URL has no host: " + remoteUrl);
            }
            // An http(s) remote names the web site; the port of an SSH remote is not the site's
            boolean web = uri.getScheme().startsWith("http");
            site = (web ? uri.getScheme() : "https") + "://" + host + (web && uri.getPort() >= 0 ? ":" + uri.getPort() : "");
            path = uri.getPath();
        } else if (scp.matches()) {
            host = scp.group(1);
            site = "https://" + host;
            path = scp.group(2);
        } else {
            throw new IllegalArgumentException("Not a remote URL: " + remoteUrl);
        }
        // Lower-cased so that the host checks below ignore case.
        host = host.toLowerCase(Locale.ROOT);
        List<String> segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toList();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Remote URL names no owner and repository: " + remoteUrl);
        }
        // A clone path such as "scm/PROJ/bbs" starts with "scm". It takes a third segment so that
        // a plain "scm/repo" stays an owner and a name.
        boolean scmPath = segments.get(0).equals("scm") && segments.size() > 2;
        if (type == null) {
            // Order matters. A host containing both "github" and "gitlab" is GitHub, and
            // bitbucket.org must be matched before the looser "bitbucket" test.
            if (host.contains("github")) {
                type = ScmType.GITHUB;
            } else if (host.contains("gitlab")) {
                type = ScmType.GITLAB;
            } else if (host.equals("bitbucket.org")) {
                type = ScmType.BITBUCKET;
            } else if (host.contains("bitbucket") || scmPath) {
                type = ScmType.BITBUCKET_SERVER;
            } else {
                throw new IllegalArgumentException("Cannot tell the SCM type of " + remoteUrl
                        + "; set scmTypeOverride to github, gitlab, bitbucket or bitbucketserver");
            }
        }
        String owner = switch (type) {
            // GitLab keeps every namespace segment: "group/sub/gl" gives owner "group/sub" and
            // name "gl".
            case GITLAB -> String.join("/", segments.subList(0, segments.size() - 1));
            case BITBUCKET_SERVER -> segments.get(scmPath ? 1 : 0);
            default -> segments.get(0);
        };
        // An explicit base wins for every type, Bitbucket Cloud included.
        String base = baseUrl != null ? baseUrl : switch (type) {
            case GITHUB -> host.equals("github.com") ? "https://api.github.com" : site + "/api/v3";
            case GITLAB -> host.equals("gitlab.com") ? "https://gitlab.com/api/v4" : site + "/api/v4";
            case BITBUCKET -> "https://api.bitbucket.org/2.0";
            case BITBUCKET_SERVER -> site + "/rest/api/1.0";
        };
        // The last segment is the repository name for every type.
        return new ScmRepo(type, base, owner, segments.get(segments.size() - 1), token);
    }
}

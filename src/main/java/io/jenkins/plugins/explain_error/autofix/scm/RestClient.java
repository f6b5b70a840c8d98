package io.jenkins.plugins.explain_error.autofix.scm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The HTTP and JSON plumbing that the hosting services' REST clients share. */
abstract class RestClient implements ScmApiClient {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * One client is shared by every repository. Connecting must finish within 30 s, and each whole
     * request within 60 s.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    final ScmRepo repo;

    RestClient(ScmRepo repo) {
        this.repo = repo;
    }

    /**
     * Sends a request with the repo's token and returns the answer's body: null for a 404 when
     * {@code notFoundIsNull}, an IOException for any other status outside 2xx.
     */
    @CheckForNull
    String send(String method, String url, @CheckForNull String contentType, @CheckForNull String body,
            boolean notFoundIsNull, String... headers) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60))
                .header("Authorization", "Bearer " + repo.token())
                .method(method, body == null
                        ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (headers.length > 0) {
            // Headers come as name, value pairs. HttpRequest.Builder.headers rejects an odd count.
            request.headers(headers);
        }
        HttpResponse<String> response;
        try {
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see it, and reports the interruption as
            // the IOException the interface declares.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(method + " " + url + " was interrupted");
        }
        int status = response.statusCode();
        String text = response.body();
        // This is checked before the 2xx test so that a missing file yields null rather than an
        // error.
        if (status == 404 && notFoundIsNull) {
            return null;
        }
        if (status < 200 || status > 299) {
            throw new IOException(repo.scmType() + " answered HTTP " + status + " to " + method + " " + url + ": "
                    + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        }
        return text;
    }

    JsonNode getJson(String url) throws IOException {
        // notFoundIsNull is false, so a 404 throws here instead of handing null to the parser.
        return JSON.readTree(send("GET", url, null, null, false));
    }

    /** Sends {@code body} as JSON and reads the answer as JSON, a missing node when empty. */
    JsonNode sendJson(String method, String url, Object body) throws IOException {
        String answer = send(method, url, "application/json", JSON.writeValueAsString(body), false);
        // A blank body, such as one without content, becomes a missing node: path() on it yields
        // further missing nodes, and asText() yields "".
        return answer == null || answer.isBlank() ? JSON.missingNode() : JSON.readTree(answer);
    }

    @CheckForNull
    String getRaw(String url, String... headers) throws IOException {
        return send("GET", url, null, null, true, headers);
    }

    /** Encodes one URL path segment or query value, slashes included. */
    static String enc(String value) {
        // URLEncoder uses form encoding, which turns spaces into "+". A literal "+" is already
        // "%2B", so only spaces change: "a b/c" becomes "a%20b%2Fc".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Encodes each segment of a path, keeping its slashes. */
    static String encPath(String path) {
        // The limit -1 keeps empty segments, so "a//b/" keeps both its doubled and its trailing
        // slash.
        return Arrays.stream(path.split("/", -1)).map(RestClient::enc).collect(Collectors.joining("/"));
    }
}

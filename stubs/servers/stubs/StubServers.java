// On one loopback port: a working replacement of the GitHub Enterprise, GitLab, Bitbucket Cloud and
// Bitbucket Server REST calls that the SCM clients make, whose repositories live in memory, each appearing
// on first use with a branch "main" holding the seed folder's files; and a plain stand-in of an
// OpenAI-compatible chat endpoint, /v1/chat/completions, that answers with the reply file's text.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class StubServers {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Snapshots of the files by commit (or tree) id, the branches' heads, the pull requests. */
    private static final class Repo {
        final Map<String, Map<String, String>> objects = new HashMap<>();
        final Map<String, String> branches = new TreeMap<>();
        final List<Map<String, Object>> pulls = new ArrayList<>();
    }

    private record Req(String method, List<String> path, Map<String, String> query, String body,
            String contentType, String host) {
        JsonNode json(String... names) throws IOException {
            JsonNode node = JSON.readTree(body);
            for (String name : names) {
                node = node.path(name);
            }
            return node;
        }

        String text(String... names) throws IOException {
            return json(names).asText();
        }
    }

    private record Reply(int status, Object body) {}

    private final HttpServer server;
    private final Path seed;
    private final Path replyFile;
    private final String readOnlyToken;
    private final AtomicInteger chatRequests = new AtomicInteger();
    private final Map<String, Repo> repos = new HashMap<>();
    private long lastId;
    private boolean canPush;

    private StubServers(int port, Path seed, Path replyFile, String readOnlyToken) throws IOException {
        this.seed = seed;
        this.replyFile = replyFile;
        this.readOnlyToken = readOnlyToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/v1/chat/completions", this::chat);
        server.start();
    }

    /** Starts both on the port (0 for a free one). */
    public static StubServers start(int port, Path seed, Path replyFile, String readOnlyToken) throws IOException {
        return new StubServers(port, seed, replyFile, readOnlyToken);
    }

    /** Arguments: port, seed folder, reply file, read-only token. */
    public static void main(String[] args) throws Exception {
        StubServers servers = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]), args[3]);
        System.out.println("Stand-in servers at " + servers.url() + " (SCM APIs, and the AI at /v1)");
        Thread.currentThread().join();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** How many chat requests have been answered. */
    public int chatRequests() {
        return chatRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void chat(HttpExchange exchange) throws IOException {
        // The request body is read and ignored, so every call gets the reply file's text whatever
        // its model or messages, and no key is checked, unlike an OpenAI-compatible service; the
        // reply also lacks the usage and created fields such services send.
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = JSON.writeValueAsBytes(Map.of(
                "id", "chatcmpl-" + chatRequests.incrementAndGet(),
                "object", "chat.completion",
                "model", "stand-in",
                "choices", List.of(Map.of("index", 0, "finish_reason", "stop",
                        "message", Map.of("role", "assistant", "content", Files.readString(replyFile))))));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The files of each branch of a repository, by branch name. */
    public synchronized Map<String, Map<String, String>> branches(String owner, String name) {
        Repo repo = repos.get(owner + "/" + name);
        Map<String, Map<String, String>> branches = new TreeMap<>();
        if (repo != null) {
            repo.branches.forEach((branch, id) -> branches.put(branch, repo.objects.get(id)));
        }
        return branches;
    }

    public synchronized List<Map<String, Object>> pullRequests(String owner, String name) {
        Repo repo = repos.get(owner + "/" + name);
        return repo == null ? List.of() : List.copyOf(repo.pulls);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).strip() : "";
        String method = exchange.getRequestMethod();
        // Any non-empty Bearer token is accepted here, and only the read-only one is refused
        // writes, unlike the real services, which check each token against accounts and scopes; a
        // request with no token gets 401 even for a read.
        canPush = !token.equals(readOnlyToken);
        Reply reply;
        if (token.isEmpty()) {
            reply = new Reply(401, Map.of("message", "Bearer token required"));
        } else if (!canPush && !method.equals("GET")) {
            reply = new Reply(403, Map.of("message", "The token may not push"));
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            List<String> path = Arrays.stream(exchange.getRequestURI().getRawPath().split("/"))
                    .filter(s -> !s.isEmpty())
                    .map(s -> URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8))
                    .toList();
            Req req = new Req(method, path, form(query == null ? "" : query),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Host"));
            try {
                reply = route(req);
            } catch (RuntimeException | IOException e) {
                reply = new Reply(400, Map.of("message", String.valueOf(e.getMessage())));
            }
        }
        boolean text = reply.body() instanceof String;
        byte[] bytes = text
                ? ((String) reply.body()).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(reply.body());
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply route(Req q) throws IOException {
        Map<String, String> v;
        // GitHub Enterprise
        if ((v = at(q, "GET /api/v3/repos/{o}/{r}")) != null) {
            repo(v);
            return ok(Map.of("default_branch", "main", "permissions", Map.of("push", canPush)));
        }
        if ((v = at(q, "GET /api/v3/repos/{o}/{r}/git/ref/heads/**")) != null) {
            return ok(Map.of("object", Map.of("sha", sha(repo(v), v.get("**")))));
        }
        if ((v = at(q, "POST /api/v3/repos/{o}/{r}/git/refs")) != null) {
            return branch(v, branchOf(q.text("ref")), q.text("sha"));
        }
        if ((v = at(q, "GET /api/v3/repos/{o}/{r}/git/commits/{sha}")) != null) {
            // A commit is its own tree here: both are snapshots of the files
            snapshot(repo(v), v.get("{sha}"));
            return ok(Map.of("sha", v.get("{sha}"), "tree", Map.of("sha", v.get("{sha}"))));
        }
        if ((v = at(q, "POST /api/v3/repos/{o}/{r}/git/trees")) != null) {
            Repo repo = repo(v);
            Map<String, String> files = new TreeMap<>(snapshot(repo, q.text("base_tree")));
            q.json("tree").forEach(e -> files.put(e.path("path").asText(), e.path("content").asText()));
            return created(Map.of("sha", store(repo, files)));
        }
        if ((v = at(q, "POST /api/v3/repos/{o}/{r}/git/commits")) != null) {
            Repo repo = repo(v);
            return created(Map.of("sha", store(repo, snapshot(repo, q.text("tree")))));
        }
        if ((v = at(q, "PATCH /api/v3/repos/{o}/{r}/git/refs/heads/**")) != null) {
            // The branch moves to any known commit here, unlike GitHub, which refuses an update
            // that is not a fast-forward unless force is set.
            return ok(Map.of("object", Map.of("sha", move(v, v.get("**"), q.text("sha")))));
        }
        if ((v = at(q, "GET /api/v3/repos/{o}/{r}/contents/**")) != null) {
            // Raw file text is sent whatever the Accept header, unlike GitHub, which answers with
            // a JSON object holding base64 content unless the raw media type is asked for.
            return raw(v, q.query().get("ref"), v.get("**"));
        }
        if ((v = at(q, "POST /api/v3/repos/{o}/{r}/pulls")) != null) {
            return created(Map.of("html_url", pull(q, v, q.text("title"), q.text("body"),
                    q.text("head"), q.text("base"), q.json("draft").asBoolean())));
        }
        if ((v = at(q, "DELETE /api/v3/repos/{o}/{r}/git/refs/heads/**")) != null) {
            return deleteBranch(v, v.get("**"));
        }
        // GitLab: the project id, "namespace/name", is one encoded segment
        if ((v = at(q, "GET /api/v4/projects/{id}")) != null) {
            repo(v);
            return ok(Map.of("default_branch", "main",
                    "permissions", Map.of("project_access", Map.of("access_level", canPush ? 30 : 20))));
        }
        if ((v = at(q, "POST /api/v4/projects/{id}/repository/branches")) != null) {
            return branch(v, q.query().get("branch"), sha(repo(v), q.query().get("ref")));
        }
        if ((v = at(q, "GET /api/v4/projects/{id}/repository/files/{path}/raw")) != null) {
            return raw(v, q.query().get("ref"), v.get("{path}"));
        }
        if ((v = at(q, "POST /api/v4/projects/{id}/repository/commits")) != null) {
            String branch = q.text("branch");
            Map<String, String> files = new TreeMap<>(files(v, branch));
            for (JsonNode a : q.json("actions")) {
                String path = a.path("file_path").asText();
                // Every action other than create is taken here as writing the content of a file
                // that exists, unlike GitLab, which also deletes, moves and changes the mode of
                // files by action.
                if (a.path("action").asText().equals("create") == files.containsKey(path)) {
                    throw new IllegalArgumentException("Cannot " + a.path("action").asText() + " " + path);
                }
                files.put(path, a.path("content").asText());
            }
            return created(Map.of("id", move(v, branch, store(repo(v), files))));
        }
        if ((v = at(q, "POST /api/v4/projects/{id}/merge_requests")) != null) {
            String title = q.text("title");
            return created(Map.of("web_url", pull(q, v, title, q.text("description"),
                    q.text("source_branch"), q.text("target_branch"), title.startsWith("Draft: "))));
        }
        if ((v = at(q, "DELETE /api/v4/projects/{id}/repository/branches/{name}")) != null) {
            return deleteBranch(v, v.get("{name}"));
        }
        // Bitbucket Cloud
        if (at(q, "GET /2.0/user/permissions/repositories") != null) {
            Matcher m = Pattern.compile("full_name=\"([^\"/]+)/([^\"]+)\"").matcher(q.query().getOrDefault("q", ""));
            if (!m.find()) {
                return ok(Map.of("values", List.of()));
            }
            repo(Map.of("{o}", m.group(1), "{r}", m.group(2)));
            return ok(Map.of("values", List.of(Map.of("permission", canPush ? "write" : "read"))));
        }
        if ((v = at(q, "GET /2.0/repositories/{o}/{r}")) != null) {
            repo(v);
            return ok(Map.of("mainbranch", Map.of("name", "main")));
        }
        if ((v = at(q, "GET /2.0/repositories/{o}/{r}/refs/branches/**")) != null) {
            return ok(Map.of("name", v.get("**"), "target", Map.of("hash", sha(repo(v), v.get("**")))));
        }
        if ((v = at(q, "POST /2.0/repositories/{o}/{r}/refs/branches")) != null) {
            return branch(v, q.text("name"), q.text("target", "hash"));
        }
        if ((v = at(q, "GET /2.0/repositories/{o}/{r}/src/{ref}/**")) != null) {
            return raw(v, v.get("{ref}"), v.get("**"));
        }
        if ((v = at(q, "POST /2.0/repositories/{o}/{r}/src")) != null) {
            // Every field but these names one file, by its path
            Map<String, String> fields = form(q.body());
            String branch = fields.get("branch");
            Map<String, String> files = new TreeMap<>(files(v, branch));
            fields.forEach((name, content) -> {
                // The parents and files fields are skipped here, unlike Bitbucket Cloud, which
                // uses parents to check the commit being built on and files to name paths to
                // delete.
                if (!List.of("message", "branch", "author", "parents", "files").contains(name)) {
                    files.put(name.replaceFirst("^/", ""), content);
                }
            });
            return created(Map.of("hash", move(v, branch, store(repo(v), files))));
        }
        if ((v = at(q, "POST /2.0/repositories/{o}/{r}/pullrequests")) != null) {
            String url = pull(q, v, q.text("title"), q.text("description"),
                    q.text("source", "branch", "name"), q.text("destination", "branch", "name"),
                    q.json("draft").asBoolean());
            return created(Map.of("links", Map.of("html", Map.of("href", url))));
        }
        if ((v = at(q, "DELETE /2.0/repositories/{o}/{r}/refs/branches/**")) != null) {
            return deleteBranch(v, v.get("**"));
        }
        // Bitbucket Server
        if (at(q, "GET /rest/api/1.0/repos") != null) {
            repo(Map.of("{o}", q.query().get("projectkey"), "{r}", q.query().get("name")));
            // Only a count is sent, with no values or paging fields, unlike Bitbucket Server,
            // which also lists the matching repositories.
            return ok(Map.of("size", canPush || !"REPO_WRITE".equals(q.query().get("permission")) ? 1 : 0));
        }
        if ((v = at(q, "GET /rest/api/1.0/projects/{o}/repos/{r}/branches/default")) != null) {
            repo(v);
            return ok(Map.of("id", "refs/heads/main", "displayId", "main"));
        }
        if ((v = at(q, "POST /rest/api/1.0/projects/{o}/repos/{r}/branches")) != null) {
            return branch(v, q.text("name"), sha(repo(v), branchOf(q.text("startPoint"))));
        }
        if ((v = at(q, "GET /rest/api/1.0/projects/{o}/repos/{r}/raw/**")) != null) {
            return raw(v, branchOf(q.query().get("at")), v.get("**"));
        }
        if ((v = at(q, "GET /rest/api/1.0/projects/{o}/repos/{r}/commits")) != null) {
            return ok(Map.of("values", List.of(Map.of("id", sha(repo(v), branchOf(q.query().get("until")))))));
        }
        if ((v = at(q, "PUT /rest/api/1.0/projects/{o}/repos/{r}/browse/**")) != null) {
            Map<String, String> parts = multipart(q);
            String head = sha(repo(v), parts.get("branch"));
            Map<String, String> files = new TreeMap<>(snapshot(repo(v), head));
            // Editing a file that exists must name the commit it edits
            if (files.containsKey(v.get("**")) && !head.equals(parts.get("sourceCommitId"))) {
                return new Reply(409, Map.of("message", "sourceCommitId is not the head of " + parts.get("branch")));
            }
            files.put(v.get("**"), parts.get("content"));
            return ok(Map.of("id", move(v, parts.get("branch"), store(repo(v), files))));
        }
        if ((v = at(q, "POST /rest/api/1.0/projects/{o}/repos/{r}/pull-requests")) != null) {
            String url = pull(q, v, q.text("title"), q.text("description"),
                    branchOf(q.text("fromRef", "id")), branchOf(q.text("toRef", "id")),
                    q.json("draft").asBoolean());
            return created(Map.of("links", Map.of("self", List.of(Map.of("href", url)))));
        }
        if ((v = at(q, "DELETE /rest/branch-utils/1.0/projects/{o}/repos/{r}/branches")) != null) {
            return deleteBranch(v, branchOf(q.text("name")));
        }
        return new Reply(404, Map.of("message", "No such API call: " + q.method() + " /" + String.join("/", q.path())));
    }

    /** Matches "METHOD /a/{var}/b/**" against the request; returns the variables, or null. */
    private static Map<String, String> at(Req q, String route) {
        String[] parts = route.split(" ");
        String[] pattern = parts[1].substring(1).split("/");
        List<String> path = q.path();
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**") && i < path.size()) {
                vars.put("**", String.join("/", path.subList(i, path.size())));
                return parts[0].equals(q.method()) ? vars : null;
            }
            if (i >= path.size() || !pattern[i].startsWith("{") && !pattern[i].equals(path.get(i))) {
                return null;
            }
            vars.put(pattern[i], path.get(i));
            if (pattern[i].equals("{id}")) {
                int slash = path.get(i).lastIndexOf('/');
                vars.put("{o}", path.get(i).substring(0, slash));
                vars.put("{r}", path.get(i).substring(slash + 1));
            }
        }
        return parts[0].equals(q.method()) && pattern.length == path.size() ? vars : null;
    }

    private Repo repo(Map<String, String> v) {
        // Any owner and name yields a repository, filled from the seed folder on first use, where
        // the real services answer 404 for a repository that does not exist.
        return repos.computeIfAbsent(name(v), key -> {
            Repo repo = new Repo();
            Map<String, String> files = new TreeMap<>();
            try (Stream<Path> walk = Files.walk(seed)) {
                for (Path file : walk.filter(Files::isRegularFile).toList()) {
                    files.put(seed.relativize(file).toString().replace('\\', '/'), Files.readString(file));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            repo.branches.put("main", store(repo, files));
            return repo;
        });
    }

    /** One line for each change, so a person can follow a run. */
    private static void log(Map<String, String> v, String change) {
        System.out.println("[scm] " + name(v) + ": " + change);
    }

    private static String name(Map<String, String> v) {
        return v.get("{o}") + "/" + v.get("{r}");
    }

    private static String branchOf(String ref) {
        return ref == null ? "main" : ref.replaceFirst("^refs/heads/", "");
    }

    private String store(Repo repo, Map<String, String> files) {
        String id = String.format("%040x", ++lastId);
        repo.objects.put(id, Map.copyOf(files));
        return id;
    }

    private static Map<String, String> snapshot(Repo repo, String id) {
        Map<String, String> files = repo.objects.get(id);
        if (files == null) {
            throw new IllegalArgumentException("No such commit: " + id);
        }
        return files;
    }

    /** The files at the head of a branch. */
    private Map<String, String> files(Map<String, String> v, String branch) {
        return snapshot(repo(v), sha(repo(v), branch));
    }

    private String sha(Repo repo, String branch) {
        String id = repo.branches.get(branch);
        if (id == null) {
            throw new IllegalArgumentException("No such branch: " + branch);
        }
        return id;
    }

    private Reply branch(Map<String, String> v, String name, String from) {
        snapshot(repo(v), from);
        if (repo(v).branches.putIfAbsent(name, from) != null) {
            return new Reply(409, Map.of("message", "Branch exists: " + name));
        }
        log(v, "created branch " + name);
        return created(Map.of("name", name));
    }

    /** Moves the branch to a commit, and prints which paths that changed. */
    private String move(Map<String, String> v, String branch, String id) {
        Map<String, String> before = files(v, branch);
        Map<String, String> after = snapshot(repo(v), id);
        repo(v).branches.put(branch, id);
        List<String> changed = after.keySet().stream().filter(p -> !after.get(p).equals(before.get(p))).toList();
        log(v, "committed " + changed + " to " + branch);
        return id;
    }

    private Reply deleteBranch(Map<String, String> v, String name) {
        sha(repo(v), name);
        repo(v).branches.remove(name);
        log(v, "deleted branch " + name);
        return new Reply(204, "");
    }

    private Reply raw(Map<String, String> v, String ref, String path) {
        String content = files(v, branchOf(ref)).get(path);
        return content == null ? new Reply(404, Map.of("message", "No such file: " + path)) : ok(content);
    }

    private String pull(Req q, Map<String, String> v, String title, String body, String head, String base,
            boolean draft) {
        List<Map<String, Object>> pulls = repo(v).pulls;
        sha(repo(v), head);
        sha(repo(v), base);
        // Every host gets a /pull/N address built from the request's Host header, unlike GitLab
        // and Bitbucket, whose pages live under /-/merge_requests/N and /pull-requests/N.
        String url = "http://" + q.host() + "/" + name(v) + "/pull/" + (pulls.size() + 1);
        // A second request for the same head and base is stored as another entry, unlike GitHub,
        // which refuses a duplicate open pull request with 422.
        pulls.add(Map.of("title", title, "body", body, "head", head, "base", base, "draft", draft, "url", url));
        log(v, "opened pull request \"" + title + "\" " + url);
        return url;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply created(Object body) {
        return new Reply(201, body);
    }

    /** Reads "a=1&b=2", as a query string or a form-urlencoded body. */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Reads the text fields of a multipart/form-data body. */
    private static Map<String, String> multipart(Req q) {
        String boundary = "--" + q.contentType().replaceFirst(".*boundary=", "");
        Map<String, String> parts = new HashMap<>();
        for (String part : q.body().split(Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0 && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        return parts;
    }
}

// Stand-in for the tracking server (a server that commands other machines, not rebuilt here): a small
// HTTP server on a loopback port that answers the paths the app's NetworkingManager declares, from data
// kept in memory and seeded from data.json. Login hands out the user's api hash (the same one at every sign-in and
// every start, as it is made from the user's email and password); every other call checks it.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {

    /** One call: its path name, the user (null on login) and its parameters (query, form or JSON body). */
    public static class Request {
        public final String name;
        public JsonObject user;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public JsonObject json;
        /** The Host header ("127.0.0.1:port"), for answers that carry absolute URLs. */
        public String host;

        Request(String name) { this.name = name; }

        public String get(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public int getInt(String key, int fallback) {
            String value = get(key);
            try { return value == null ? fallback : (int) Double.parseDouble(value); } catch (NumberFormatException e) { return fallback; }
        }

        public List<String> list(String key) {
            List<String> values = params.get(key + "[]");
            return values != null ? values : params.getOrDefault(key, new ArrayList<>());
        }
    }

    /** An answer: HTTP status and JSON body. */
    public static class Reply {
        public final int code;
        public final JsonElement body;
        public final byte[] raw;
        public final String type;

        public Reply(int code, JsonElement body) { this.code = code; this.body = body; this.raw = null; this.type = "application/json"; }
        public Reply(byte[] raw, String type) { this.code = 200; this.body = null; this.raw = raw; this.type = type; }

        public static Reply ok(JsonObject body) { body.addProperty("status", 1); return new Reply(200, body); }
        public static Reply ok() { return ok(new JsonObject()); }
        public static Reply error(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("status", 0);
            body.addProperty("message", message);
            return new Reply(code, body);
        }
    }

    public interface Handler { Reply handle(Request request, JsonObject data); }

    public static final Gson GSON = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final JsonObject data;
    private HttpServer http;

    public TrackingServer(JsonObject data) {
        this.data = data;
        handlers.put("login", this::login);
        Api.register(handlers, data);
    }

    /** The seed data shipped beside the server (data.json on the classpath). */
    public static JsonObject seed() {
        InputStream in = TrackingServer.class.getResourceAsStream("/data.json");
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public synchronized JsonObject data() { return data; }

    /** Adds the keys of a data file beside data.json (e.g. "/map.json") to the data, unless they are there already. */
    static void seed(JsonObject data, String resource) {
        InputStream in = TrackingServer.class.getResourceAsStream(resource);
        if (in == null) return;
        JsonObject more = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : more.entrySet()) {
            if (!data.has(entry.getKey())) data.add(entry.getKey(), entry.getValue());
        }
    }

    public TrackingServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Signs the user in as the login call does and returns the api hash (for tests that start past the login screen). */
    public synchronized String signIn(String email, String password) {
        Request request = new Request("login");
        request.params.put("email", java.util.Collections.singletonList(email));
        request.params.put("password", java.util.Collections.singletonList(password));
        Reply reply = login(request, data);
        return reply.code == 200 ? reply.body.getAsJsonObject().get("user_api_hash").getAsString() : null;
    }

    private Reply login(Request request, JsonObject data) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(String.valueOf(request.get("email")))
                    && user.get("password").getAsString().equals(request.get("password"))) {
                JsonObject body = new JsonObject();
                body.addProperty("user_api_hash", hash(user));
                body.add("permissions", user.get("permissions"));
                return Reply.ok(body);
            }
        }
        return Reply.error(401, "Wrong email or password");
    }

    /** The user's api hash: made from the email and password, so it stays known across starts. */
    private static String hash(JsonObject user) {
        String fields = user.get("email").getAsString().toLowerCase() + ":" + user.get("password").getAsString();
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The user whose api hash that is, or null. */
    private JsonObject user(String hash) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (hash(element.getAsJsonObject()).equals(hash)) return element.getAsJsonObject();
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            Request request = new Request(name);
            request.host = exchange.getRequestHeaders().getFirst("Host");
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("json") && body.length > 0) {
                request.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), request.params);
            }
            synchronized (this) {
                Handler handler = handlers.get(name);
                if (handler == null) handler = Api.prefixed(handlers, name);
                if (handler == null) {
                    reply = Reply.error(404, "Unknown call: " + name);
                } else if (!name.equals("login") && !Api.isPublic(name) && (request.user = user(request.get("user_api_hash"))) == null) {
                    reply = Reply.error(401, "Unauthorized");
                } else {
                    reply = handler.handle(request, data);
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + name + " -> " + reply.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        byte[] out = reply.raw != null ? reply.raw : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
    }

    private static void parse(String query, Map<String, List<String>> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Usage: TrackingServer [port] [data.json]; port 0 (the default) takes a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        JsonObject data = args.length > 1
                ? new JsonParser().parse(Files.readString(Paths.get(args[1]))).getAsJsonObject() : seed();
        TrackingServer server = new TrackingServer(data).start(port);
        System.out.println("Server stand-in listening on " + server.url());
    }
}

/*
 * Stand-in for the app's outside servers: account (AccountRoutes), review and campaigns
 * (ReviewRoutes), firmware update check and download (FirmwareRoutes). Own code, written from the
 * app's request and response classes: one HTTP server on the loopback address, answering by path.
 * Started by the start command (main) and by tests; the app's server settings
 * (AppConfig.DOMAIN_ACCOUNT, AppConfig.DOMAIN_ROAV, HttpUrls.UPGRADE_URL) point at it.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    static final Gson GSON = new Gson();

    /** One endpoint: answers a request that reached its path. */
    public interface Route {
        Reply handle(Call call) throws Failure;
    }

    /** An incoming request: method, headers and JSON body. */
    public static final class Call {
        public final String method;
        /** Request path without leading or trailing slash. */
        public final String path;
        public final Headers headers;
        public final String body;

        Call(String method, String path, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The body read as the given class; a body that is not a JSON object fails with 400. */
        public <T> T json(Class<T> type) throws Failure {
            try {
                T value = GSON.fromJson(body, type);
                if (value == null) {
                    throw new Failure(400, "bad_request", "A JSON body is required.");
                }
                return value;
            } catch (JsonSyntaxException e) {
                throw new Failure(400, "bad_request", "The body is not valid JSON.");
            }
        }
    }

    /** An answer: HTTP status, content type, body and extra headers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        private Reply(int status, String json) {
            this(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Success in the account server's form: the payload under "data". */
        public static Reply data(int status, Object data) {
            JsonObject root = new JsonObject();
            root.add("data", GSON.toJsonTree(data));
            return new Reply(status, root.toString());
        }

        /** The object itself as the JSON body. */
        public static Reply json(int status, Object body) {
            return new Reply(status, GSON.toJson(body));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An error answer: HTTP status plus the err_code/error pair the app's ResponseError reads. */
    public static final class Failure extends Exception {
        final int status;
        final String errCode;

        public Failure(int status, String errCode, String error) {
            super(error);
            this.status = status;
            this.errCode = errCode;
        }

        Reply toReply() {
            JsonObject body = new JsonObject();
            body.addProperty("http_code", status);
            body.addProperty("err_code", errCode);
            body.addProperty("error", getMessage());
            return new Reply(status, body.toString());
        }
    }

    private final HttpServer server;
    /** Routes by "METHOD path", path without leading or trailing slash. */
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Routes answering every path under a prefix, by "METHOD prefix/". */
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    private final AccountRoutes account;
    private final ReviewRoutes review;
    private final FirmwareRoutes firmware;

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) that accepts account calls carrying
     * the given X-Application-Name and X-Application-Key.
     */
    public static StandInServer start(int port, String appName, String appKey) throws IOException {
        return new StandInServer(port, appName, appKey);
    }

    private StandInServer(int port, String appName, String appKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        account = new AccountRoutes(this, appName, appKey);
        review = new ReviewRoutes(this);
        firmware = new FirmwareRoutes(this);
        // the pages the app opens in its web view: terms, privacy, the support chat, the help
        // pages and the campaigns' pages
        Route page = call -> new Reply(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + call.path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        route("GET", "terms_of_service.html", page);
        route("GET", "privacy_policy.html", page);
        routePrefix("GET", "chat", page);
        routePrefix("GET", "UpLoader/roav/NEW", page);
        routePrefix("GET", "campaign", page);
        server.start();
    }

    /** "http://127.0.0.1:PORT/": endpoint paths such as "sessions/" are appended to it. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public AccountRoutes account() {
        return account;
    }

    public ReviewRoutes review() {
        return review;
    }

    public FirmwareRoutes firmware() {
        return firmware;
    }

    public void stop() {
        server.stop(0);
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + trim(path), route);
    }

    void routePrefix(String method, String prefix, Route route) {
        prefixRoutes.put(method + " " + trim(prefix) + "/", route);
    }

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route != null) {
            return route;
        }
        for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
            if ((method + " " + path).startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    static String trim(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = trim(exchange.getRequestURI().getPath());
            Route route = find(method, path);
            if (route == null) {
                throw new Failure(404, "not_found", "No such endpoint: " + method + " /" + path);
            }
            reply = route.handle(new Call(method, path, exchange.getRequestHeaders(), body));
        } catch (Failure f) {
            reply = f.toReply();
        } catch (RuntimeException e) {
            reply = new Failure(500, "server_error", String.valueOf(e)).toReply();
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        // -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Start command: {@code StandInServer [port [appName appKey]]}. Prints the base URL and serves
     * until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String appName = args.length > 2 ? args[1] : "roav-app";
        String appKey = args.length > 2 ? args[2] : "roav-app-key";
        StandInServer server = start(port, appName, appKey);
        System.out.println(server.baseUrl());
    }
}

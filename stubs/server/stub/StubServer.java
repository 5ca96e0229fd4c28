/*
 * Stand-in for the app's back end, which can't be had here: a small HTTP server (JDK HttpServer
 * and Gson) that serves the paths the app's Retrofit services name, over an in-memory Store seeded
 * from stubs/data. Sign-in is a plain stand-in: POST auth/token issues a token to the configured
 * user (system property stub.user, default field.user); every other path wants that token and
 * answers 401 without it. Each area registers its routes in its own class, one line below.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    public interface Handler {
        Object handle(Request request) throws Failure;
    }

    /** A refusal: the HTTP status and the message that goes in the body's statusMessage. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> pathParams;
        public final JsonElement body;
        public final String user;

        Request(String method, String path, Map<String, String> query, Map<String, String> pathParams, JsonElement body, String user) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.pathParams = pathParams;
            this.body = body;
            this.user = user;
        }

        public JsonObject bodyObject() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final boolean open;

        Route(String method, String pattern, Handler handler, boolean open) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
            this.open = open;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                else if (!segments[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final String configuredUser;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        store = Store.seeded();
        configuredUser = System.getProperty("stub.user", "field.user");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        CoreRoutes.register(this);
        SalesRoutes.register(this);
        DistributorRoutes.register(this);
        ProductRoutes.register(this);
        ReportRoutes.register(this);
        PeopleRoutes.register(this);
        CustomerRoutes.register(this);
        DealerRoutes.register(this);
        StockRoutes.register(this);
        VisitRoutes.register(this);
        EngagementRoutes.register(this);
        OrderRoutes.register(this);
        InvoiceRoutes.register(this);
        FieldRoutes.register(this);
        ExpenseClaimRoutes.register(this);
        ReturnRoutes.register(this);
        PaymentRoutes.register(this);
        ProfileRoutes.register(this);
        DeliveryRoutes.register(this);
        RetailerReturnByOrderRoutes.register(this);
        TourAllowanceRoutes.register(this);
        TaDaRoutes.register(this);
        FridgeRoutes.register(this);
        RequisitionRoutes.register(this);
        ServiceIncomeRoutes.register(this);
        RetailerReturnRoutes.register(this);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, false));
    }

    /** Serves the paths under the prefix with a plain handler (for files rather than JSON). */
    void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, true));
    }

    String issueToken(String username) throws Failure {
        if (!configuredUser.equals(username)) throw new Failure(401, "Unknown user");
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    /** Ends every session, as when tokens expire: the next call gets a 401. */
    public void expireTokens() {
        tokens.clear();
    }

    /** "METHOD path" of each request served, oldest first. */
    public List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    /** The standard envelope of a successful answer. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("statusCode", 200);
        body.put("statusMessage", "OK");
        body.put("data", data);
        return body;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        requestLog.add(method + " " + path);
        int status = 200;
        Object reply;
        try {
            reply = dispatch(exchange, method, path);
        } catch (Failure failure) {
            status = failure.code;
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("statusCode", failure.code);
            body.put("statusMessage", failure.getMessage());
            reply = body;
        } catch (RuntimeException e) {
            status = 500;
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("statusCode", 500);
            body.put("statusMessage", String.valueOf(e));
            reply = body;
        }
        // a byte[] reply is a picture (image routes); everything else is JSON
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange, String method, String path) throws Failure, IOException {
        String[] segments = path.split("/");
        for (Route route : routes) {
            Map<String, String> params = route.match(method, segments);
            if (params == null) continue;
            String user = null;
            if (!route.open) {
                String header = exchange.getRequestHeaders().getFirst("Authorization");
                user = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
                if (user == null) throw new Failure(401, "Unauthorized");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            return route.handler.handle(new Request(method, path, query(exchange), params, body, user));
        }
        throw new Failure(404, "No such path: " + method + " " + path);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.merge(key, value, (a, b) -> a + "," + b);
        }
        return query;
    }

    /** Runs the server alone: java stub.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.getUrl());
    }
}

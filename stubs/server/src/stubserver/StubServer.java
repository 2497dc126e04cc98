/*
 * Stand-in for the app's backend, for runs and tests on this machine: a small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the endpoints the app calls, with real
 * behaviour over the seed data in stubs/server/seed.json. Each area registers its endpoints
 * (see the *Api classes beside this file).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

    /** One endpoint: answers a request with a String (sent as is), a byte[] or any object (sent as JSON). */
    public interface Api {
        Object handle(Request request) throws Exception;
    }

    /** The parameters of one request: query string, form body and multipart parts. */
    public static class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }

    private static StubServer running;

    public static final Gson GSON = new Gson();
    private final Map<String, Api> routes = new HashMap<>();
    private final TreeMap<String, Api> prefixRoutes = new TreeMap<>();
    private HttpServer server;
    /** The data every endpoint reads and changes: a copy of seed.json, reloaded by reset(). */
    public JsonObject data;

    /**
     * Starts the server once for this process on a free port, points the app at it (system
     * property mspfm.server, read by HttpConstant) and returns its base address.
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new StubServer();
            running.listen(0);
            System.setProperty("mspfm.server", running.baseUrl());
        }
        return running.baseUrl();
    }

    public static synchronized StubServer get() throws IOException {
        start();
        return running;
    }

    /** Puts the data back to the seed, for a test that starts from a known state. */
    public static synchronized void reset() throws IOException {
        get().loadSeed();
    }

    public StubServer() throws IOException {
        loadSeed();
        CourseApi.register(this);
        UserApi.register(this);
        QuestionApi.register(this);
        NewsApi.register(this);
        FavoriteApi.register(this);
        SearchApi.register(this);
        ChapterZipApi.register(this);
    }

    void loadSeed() throws IOException {
        String path = System.getProperty("mspfm.seed", "stubs/server/seed.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Exact path such as "mobile/mlogin.do"; a path ending in "/" matches everything below it. */
    public void route(String path, Api api) {
        if (path.endsWith("/")) {
            prefixRoutes.put("/" + path, api);
        } else {
            routes.put("/" + path, api);
        }
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Api api = routes.get(path);
        if (api == null) {
            Map.Entry<String, Api> entry = prefixRoutes.floorEntry(path);
            if (entry != null && path.startsWith(entry.getKey())) {
                api = entry.getValue();
            }
        }
        try {
            if (api == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange);
            readParams(request);
            Object result;
            synchronized (this) {
                result = api.handle(request);
            }
            if (result == null) {
                return; // the endpoint answered by itself
            } else if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
            } else if (result instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(Request request) throws IOException {
        String query = request.exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(request.exchange.getRequestBody());
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request.params, request.files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The page (1-based pageIndex) of a list, pageSize items long; empty past the end. */
    public static JsonArray page(JsonArray list, int pageIndex, int pageSize) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < list.size() && i < pageIndex * pageSize; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer();
        stubServer.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server at " + stubServer.baseUrl());
    }
}

// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's server (not rebuilt): the JDK's HttpServer on 127.0.0.1, on the
 * port of the app's setting R.string.leto_base_url. Each area registers its endpoints in
 * {@link #routes()}; fixed data (ad policy, game list, ...) lives in stubs/server/data.
 * State (users, coins, tasks) is kept in memory for the server's life.
 */
public class StubServer {
    public static final int PORT = 18931;

    /** One endpoint: answers a request with a body (JSON unless the handler sets otherwise). */
    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    /** What a handler reads: path, query and form parameters, raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        public String contentType = "application/json; charset=utf-8";
        public int status = 200;

        Request(String method, String path, String query, byte[] body, String bodyType) {
            this.method = method;
            this.path = path;
            this.body = body;
            parseParams(query);
            if (bodyType != null && bodyType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseParams(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    params.put(key, value);
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static StubServer running;
    private final HttpServer server;
    public final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in once for this process and answers it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            // -Dstubserver.port moves the stand-in (and the app's base URL) off the setting's port,
            // so that two checkouts can run their tests side by side.
            Integer port = Integer.getInteger("stubserver.port");
            running = new StubServer(port == null ? PORT : port);
            routes(running.routes);
        }
        if (Integer.getInteger("stubserver.port") != null) {
            com.pelnefen.game.base.http.SdkApi.setBaseUrl(url());
        }
        return running;
    }

    /** The running stand-in's base URL: this machine and its port. */
    public static String url() {
        return "http://127.0.0.1:" + running.server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Every endpoint of the stand-in, by path. */
    private static void routes(Map<String, Handler> routes) {
        AdHandlers.register(routes);
        StatHandlers.register(routes);
        GameHandlers.register(routes);
        TransferHandlers.register(routes);
        MinigameHandlers.register(routes);
        MgcHandlers.register(routes);
        UserHandlers.register(routes);
        VideoAdHandlers.register(routes);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
        Handler handler = routes.get(path);
        byte[] out;
        if (handler == null) {
            request.status = 404;
            out = ("{\"code\":404,\"msg\":\"no endpoint " + path + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            Object answer;
            try {
                answer = handler.handle(request);
            } catch (RuntimeException e) {
                request.status = 500;
                answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
            out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", request.contentType);
        exchange.sendResponseHeaders(request.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The server's envelope: code 200 with data (null when there is none) and a message. */
    public static String ok(JsonElement data, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return new GsonBuilder().serializeNulls().create().toJson(answer);
    }

    public static String ok(JsonElement data) {
        return ok(data, "ok");
    }

    /** The server's envelope for a refused request: its code and message. */
    public static String fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    /** A file of stubs/server/data, as text. */
    public static String data(String name) throws IOException {
        return new String(dataBytes(name), StandardCharsets.UTF_8);
    }

    public static byte[] dataBytes(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) throw new IOException("no data file " + name);
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}

// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The stand-in's file and websocket endpoints for games (downloadFile, uploadFile,
 * connectSocket). GET /api/file?name=N serves the file last uploaded as N, else data/files/N,
 * answering after delay=ms if given; POST /api/file/upload takes a multipart form and keeps its
 * files by file name. The websocket echo (OkHttp's MockWebServer, on a port of its own, see
 * {@link #wsUrl()}) sends each text or binary message back and closes as the client closes.
 */
public class TransferHandlers {
    /** Uploaded files by file name. */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    /** The websocket echo; takeRequest() gives each handshake it answered. */
    public static MockWebServer echo;

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/file", request -> {
            String name = String.valueOf(request.param("name"));
            if (request.param("delay") != null) {
                try {
                    Thread.sleep(Long.parseLong(request.param("delay")));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] file = UPLOADS.get(name);
            try {
                file = file != null ? file : StubServer.dataBytes("files/" + name);
            } catch (IOException e) {
                request.status = 404;
                return "{\"code\":404,\"msg\":\"no file " + name + "\"}";
            }
            request.contentType = "application/octet-stream";
            return file;
        });
        routes.put("/api/file/upload", request -> {
            JsonObject got = new JsonObject();
            JsonObject form = new JsonObject();
            // the body starts with "--<boundary>"; parts are separated by "\r\n--<boundary>"
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            String boundary = "\r\n" + body.substring(0, body.indexOf("\r\n"));
            for (String part : ("\r\n" + body).split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                String content = part.substring(end + 4);
                String field = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    UPLOADS.put(fileName, bytes);
                    got.addProperty("field", field);
                    got.addProperty("name", fileName);
                    got.addProperty("size", bytes.length);
                } else if (field != null) {
                    form.addProperty(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            got.add("form", form);
            return "{\"code\":200,\"msg\":\"ok\",\"data\":" + got + "}";
        });
        try {
            startEcho();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The websocket echo's address, ws://127.0.0.1:port/. */
    public static String wsUrl() {
        return "ws://127.0.0.1:" + echo.getPort() + "/";
    }

    private static void startEcho() throws IOException {
        if (echo != null) {
            return;
        }
        echo = new MockWebServer();
        echo.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        webSocket.send(text);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        webSocket.send(bytes);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, reason);
                    }
                });
            }
        });
        echo.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}

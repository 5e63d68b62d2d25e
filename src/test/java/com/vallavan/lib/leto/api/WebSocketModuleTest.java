/*
 * Opens a game websocket through the bridge to the echo endpoint of the local test server and
 * follows the events pushed to the game. These are the open event, text and base64 messages echoed
 * back, and a clean close with the given code and reason. A refused handshake instead gives an
 * error event and then an abnormal close. eventsUntil gathers lines by pumping the looper, because
 * the socket events arrive later.
 */
package com.vallavan.lib.leto.api;

import static org.junit.Assert.assertEquals;

import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.ShadowGameWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import stubserver.StubServer;
import stubserver.TransferHandlers;

/** A game's websocket to the stand-in's echo on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class WebSocketModuleTest {

    /**
     * Pumps and collects lines until the last one starts with "event " plus the given name, or 10
     * seconds pass; it returns what it has either way, so a missing event shows up as a failed
     * assertion on the list.
     */
    private static List<String> eventsUntil(GamePlayer player, String last) throws Exception {
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (events.isEmpty() || !events.get(events.size() - 1).startsWith("event " + last))) {
            GamePlayer.pump();
            events.addAll(player.newLines());
        }
        return events;
    }

    @Test
    public void echoesTextAndBinaryAndCloses() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        String url = TransferHandlers.wsUrl();
        // The events carry the url with slashes escaped as "\/", as JSONObject writes them, so the
        // expected text escapes them too.
        String json = "\"url\":\"" + url.replace("/", "\\/") + "\"";
        assertEquals("connectSocket:ok", player.call("connectSocket", "{\"url\":\"" + url + "\",\"protocols\":[\"chat\",\"game\"]}").getString("errMsg"));
        // The echo endpoint records the handshake, whose protocol header joins the protocols array
        // with commas.
        RecordedRequest handshake = TransferHandlers.echo.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("chat,game", handshake.getHeader("Sec-WebSocket-Protocol"));
        assertEquals("event onAppSocketOpen {" + json + "}", eventsUntil(player, "onAppSocketOpen").get(1));

        player.call("SocketTask_send", "{\"url\":\"" + url + "\",\"data\":\"hello\"}");
        assertEquals("event onAppSocketMessage {" + json + ",\"data\":\"hello\",\"base64\":false}", eventsUntil(player, "onAppSocketMessage").get(1));
        // "AQID" with base64 true goes out as binary and comes back with the same base64 flag.
        player.call("SocketTask_send", "{\"url\":\"" + url + "\",\"data\":\"AQID\",\"base64\":true}");
        assertEquals("event onAppSocketMessage {" + json + ",\"data\":\"AQID\",\"base64\":true}", eventsUntil(player, "onAppSocketMessage").get(1));

        player.call("SocketTask_close", "{\"url\":\"" + url + "\",\"code\":1000,\"reason\":\"bye\"}");
        assertEquals("event onAppSocketClose {" + json + ",\"code\":1000,\"reason\":\"bye\",\"wasClean\":true}", eventsUntil(player, "onAppSocketClose").get(1));
        // the socket is gone: a send reaches nothing
        assertEquals("SocketTask_send:ok", player.call("SocketTask_send", "{\"url\":\"" + url + "\",\"data\":\"late\"}").getString("errMsg"));
        // Only the send's own answer line appears; no message event follows.
        assertEquals(1, player.newLines().size());
    }

    @Test
    public void aRefusedHandshakeIsAnErrorAndAnAbnormalClose() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        // The server has no socket at this path and answers 404, so the upgrade fails.
        String url = StubServer.url().replace("http:", "ws:") + "no-socket";
        String json = "\"url\":\"" + url.replace("/", "\\/") + "\"";
        player.call("connectSocket", "{\"url\":\"" + url + "\"}");
        List<String> events = eventsUntil(player, "onAppSocketClose");
        // The error event is second to last and carries the handshake failure text; the close
        // after it uses code 1006 and is not clean.
        assertEquals("event onAppSocketError {" + json + ",\"data\":\"Expected HTTP 101 response but was '404 Not Found'\"}", events.get(events.size() - 2));
        assertEquals("event onAppSocketClose {" + json + ",\"code\":1006,\"reason\":\"CLOSE_ABNORMAL\",\"wasClean\":false}", events.get(events.size() - 1));
    }
}

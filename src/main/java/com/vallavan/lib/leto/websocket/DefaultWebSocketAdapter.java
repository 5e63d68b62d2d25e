/*
 * Adapts an OkHttp WebSocket to IWebSocketAdapter, forwarding socket events to a single
 * EventListener. connect builds a client with no read timeout, sends an Origin header equal to the
 * URL and an optional subprotocol header, and starts the connection. The socket is stored only
 * when OkHttp reports it open, so send, sendBytes and close need onOpen to have run first. Binary
 * frames reach the listener as base64 text flagged true, and clearListener silences every later
 * callback.
 */
package com.vallavan.lib.leto.websocket;

import android.support.annotation.Nullable;


import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class DefaultWebSocketAdapter implements IWebSocketAdapter {
    /**
     * Null until onOpen; send and sendBytes report "WebSocket is not ready" while it is null, and
     * close does nothing.
     */
    private WebSocket ws;
    /**
     * Read in every callback and in reportError; each use checks for null so events after
     * clearListener are dropped.
     */
    private EventListener eventListener;
    private String mUrl;

    @Override
    public void connect(String url, @Nullable String protocols, boolean tcpNoDelay, EventListener eventListener) {
        this.eventListener = eventListener;
        this.mUrl = url;
        // A read timeout of 0 disables it, so a socket that stays idle is not dropped for lack of
        // incoming data.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .addHeader("Origin", url);
        // OkHttp rejects null header values
        if (protocols != null) {
            requestBuilder.addHeader("Sec-WebSocket-Protocol", protocols);
        }
        Request request = requestBuilder.build();
        // Connecting is asynchronous; the returned socket is not kept and the callbacks below
        // arrive on OkHttp's own threads.
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                ws = webSocket;
                if (DefaultWebSocketAdapter.this.eventListener != null) {
                    DefaultWebSocketAdapter.this.eventListener.onOpen(DefaultWebSocketAdapter.this);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                if (DefaultWebSocketAdapter.this.eventListener != null) {
                    DefaultWebSocketAdapter.this.eventListener.onMessage(DefaultWebSocketAdapter.this, text, false);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                if (DefaultWebSocketAdapter.this.eventListener != null) {
                    // Binary payloads are encoded as base64 so the listener can take them as a
                    // string; the true flag marks them as binary.
                    DefaultWebSocketAdapter.this.eventListener.onMessage(DefaultWebSocketAdapter.this, bytes.base64(), true);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Not forwarded; the listener hears of a peer close only once onClosed reports it,
                // as a clean close.
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (DefaultWebSocketAdapter.this.eventListener != null) {
                    DefaultWebSocketAdapter.this.eventListener.onClose(DefaultWebSocketAdapter.this, code, reason, true);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                // A failure is reported as an error with its cause, then as an unclean close with
                // CLOSE_ABNORMAL's code and its enum name as the reason.
                if (DefaultWebSocketAdapter.this.eventListener != null) {
                    // String.valueOf turns a cause with no message into the text "null" rather
                    // than passing null on.
                    DefaultWebSocketAdapter.this.eventListener.onError(DefaultWebSocketAdapter.this, String.valueOf(t.getMessage()));
                    DefaultWebSocketAdapter.this.eventListener.onClose(DefaultWebSocketAdapter.this, WebSocketCloseCodes.CLOSE_ABNORMAL.getCode(), WebSocketCloseCodes.CLOSE_ABNORMAL.name(), false);
                }
            }
        });
    }

    @Override
    public void clearListener() {
        this.eventListener = null;
    }

    @Override
    public String getUrl() {
        return this.mUrl;
    }

    @Override
    public void send(String data) {
        if (ws != null) {
            try {
                // Any exception from the send is printed and passed to the listener as an error
                // instead of reaching the caller.
                ws.send(data);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e.getMessage());
            }
        } else {
            reportError("WebSocket is not ready");
        }
    }

    @Override
    public void sendBytes(byte[] data) {
        if (ws != null) {
            try {
                ws.send(ByteString.of(data));
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e.getMessage());
            }
        } else {
            reportError("WebSocket is not ready");
        }
    }

    @Override
    public void close(int code, String reason) {
        // Without an open socket the call is silently ignored, with no error report, unlike send.
        if (ws != null) {
            try {
                ws.close(code, reason);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        if (ws != null) {
            try {
                // Closes with the going-away code and its enum name as the reason; failures are
                // only printed, never sent to the listener.
                ws.close(WebSocketCloseCodes.CLOSE_GOING_AWAY.getCode(), WebSocketCloseCodes.CLOSE_GOING_AWAY.name());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the send and close paths; it does nothing when no listener is set.
     */
    private void reportError(String error) {
        if (eventListener != null) {
            eventListener.onError(this, error);
        }
    }
}

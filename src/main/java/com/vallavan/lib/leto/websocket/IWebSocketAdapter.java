package com.vallavan.lib.leto.websocket;

import android.support.annotation.Nullable;

/** One websocket of a game: connects to a url and reports its events to one listener. */
public interface IWebSocketAdapter {
    /** protocols: the sub-protocols, comma-separated, or null for none. */
    void connect(String url, @Nullable String protocols, boolean tcpNoDelay, EventListener eventListener);

    /** Drops the listener: later events of this socket go nowhere. */
    void clearListener();

    String getUrl();

    void send(String data);

    void sendBytes(byte[] data);

    void close(int code, String reason);

    void destroy();

    interface EventListener {
        void onOpen(IWebSocketAdapter ws);

        /** base64: the message is a binary frame, given as base64 text. */
        void onMessage(IWebSocketAdapter ws, String message, boolean base64);

        void onClose(IWebSocketAdapter ws, int code, String reason, boolean wasClean);

        void onError(IWebSocketAdapter ws, String message);
    }
}

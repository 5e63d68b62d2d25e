package com.vallavan.lib.leto.websocket;

/** Websocket close codes (RFC 6455); the name serves as the reason text. */
public enum WebSocketCloseCodes {
    CLOSE_NORMAL(1000),
    CLOSE_GOING_AWAY(1001),
    CLOSE_ABNORMAL(1006);

    private final int mCode;

    WebSocketCloseCodes(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}

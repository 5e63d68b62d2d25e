package com.vallavan.lib.leto.mgc;

/** Host app channels with their own coin rules. */
public enum AppChannel {
    YIKE("yike"),
    YKGAMEBOX("ykgamebox");

    private final String mValue;

    AppChannel(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}

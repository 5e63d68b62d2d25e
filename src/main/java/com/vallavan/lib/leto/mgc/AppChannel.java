package com.vallavan.lib.leto.mgc;

/** Host apps whose coin screens are customised, by their channel id (BaseAppUtil.getChannelID). */
public enum AppChannel {
    /** Coins are exchanged for the app's own points ("燃力"). */
    BUSHUBAO("bushubao"),
    /** Coins are also given after an API video ad closes. */
    YIKE("yike"),
    YKGAMEBOX("ykgamebox");

    private final String value;

    AppChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

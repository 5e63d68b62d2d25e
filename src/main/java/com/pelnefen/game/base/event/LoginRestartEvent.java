package com.pelnefen.game.base.event;

/** EventBus event: after a sign-in the game asks to be restarted for the new user. */
public class LoginRestartEvent {
    private final String appId;

    public LoginRestartEvent(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

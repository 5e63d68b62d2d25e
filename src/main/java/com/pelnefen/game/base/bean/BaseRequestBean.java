package com.pelnefen.game.base.bean;

/** A request to the platform's server: the game (or channel) and the user's token (sent as JSON). */
public class BaseRequestBean {
    private String app_id;
    private String user_token;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}

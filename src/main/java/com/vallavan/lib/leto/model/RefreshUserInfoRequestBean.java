package com.vallavan.lib.leto.model;

/** Asks the server for the host app's user behind an agent token (sent as JSON). */
public class RefreshUserInfoRequestBean {
    private String app_id;
    private String agent_token;
    private int type;
    private String user_token;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAgent_token(String agent_token) {
        this.agent_token = agent_token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}

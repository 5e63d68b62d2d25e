package com.pelnefen.game.base.bean;

/** The platform user as the server answers a login or account sync; kept by LoginManager. */
public class LoginResultBean {
    private String mem_id;
    private String mobile;
    private String user_token;
    private String nickname;
    private String portrait;
    private int gender;
    /** 2: the game should restart for the new user. */
    private int suggest_action;
    /** A linked game account (the third-party guid). */
    private String account;

    public String getMem_id() {
        return mem_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }

    public int getSuggest_action() {
        return suggest_action;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}

package com.pelnefen.game.base.bean;

/** The host app's (third-party) user linked to the platform account; kept by GameUtil. */
public class ThirdUser {
    private String guid;
    private String token;
    private String mobile;
    private String nickname;
    private String portrait;
    /** 1 logged in, 2 not. */
    private int is_login;
    /** 2 means the server has no app user for the token. */
    private int style;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setIsLogin(int isLogin) {
        this.is_login = isLogin;
    }

    public int getStyle() {
        return style;
    }
}

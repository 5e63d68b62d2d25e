package com.pelnefen.game.base.bean;

/** A request naming the user by mobile (or guest id), with token and game. */
public class LoginRequestBean extends BaseRequestBean {
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

package com.pelnefen.game.base.bean;

/** Why a sign-in failed: the server's code and message. */
public class LoginErrorMsg {
    public String code;
    public String msg;

    public LoginErrorMsg(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

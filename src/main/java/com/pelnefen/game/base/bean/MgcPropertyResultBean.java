package com.pelnefen.game.base.bean;

/** The user's property the server keeps (getUserProperty). */
public class MgcPropertyResultBean {
    private String ttProperty;

    public String getTtProperty() {
        return ttProperty;
    }
}

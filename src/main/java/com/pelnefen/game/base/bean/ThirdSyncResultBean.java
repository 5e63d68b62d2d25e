package com.pelnefen.game.base.bean;

/** A third-party game account (by type) linked to a platform user: request and answer. */
public class ThirdSyncResultBean {
    private String mobile;
    private int type;
    public String third_guid;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThird_guid(String third_guid) {
        this.third_guid = third_guid;
    }
}

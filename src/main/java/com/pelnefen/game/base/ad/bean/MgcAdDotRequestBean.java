package com.pelnefen.game.base.ad.bean;

/** The payload of the platform's ad show and click reports (JSON, then Base64, in the mgc parameter). */
public class MgcAdDotRequestBean {
    public String ad_app_id;
    public String ad_posId;
    public String gameid;
    public String pack;
    public String gameagentid;
    public String mobile;
    public String guid;
    public String code;
    public String macid;
    public String androidid;
    public String ua;
    public String imei;
    public String device_id;
    public String mac;
    public String network;
    public String userua;
    public String local_ip;
    public int pt;
    public int origin;
    public int ad_op;
}

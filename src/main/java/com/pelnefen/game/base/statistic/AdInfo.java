/*
 * A plain holder for the ad fields of a statistics record; it has setters only, so its values are
 * read by serializing the fields, whose names become the JSON keys.
 */
package com.pelnefen.game.base.statistic;

/** The ad part of a statistics record (sent as JSON). */
public class AdInfo {
    /**
     * Unset ints stay 0 and unset strings stay null.
     */
    private int ad_type;
    private String app_id;
    private String channel_id;
    private String mobile;
    private int origin;
    private int action_type;

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }
}

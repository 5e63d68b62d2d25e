/*
 * Carries one provider's settings, filled through its setters, to the ad objects, which read the
 * position id matching adType through BaseAd.posIdOf. Because every field is public and
 * non-static, the Parcelable methods can ship the whole object between screens as one Gson JSON
 * string. A newly added instance field therefore travels with no extra parcel code.
 */
package com.pelnefen.game.base.ad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One provider's ad settings, built from a strategy of the ad policy. adType says which position
 * id an ad object uses: 0 banner, 1 interstitial, 4 splash, 5 video, 11 horizontal video, 12 feed.
 */
public class AdConfig implements Parcelable {
    public int type;
    /**
     * FeedCacheItem.adConfigMatched compares this id together with the platform name to decide
     * whether a preloaded ad fits a new request, so two configs with the same id and platform
     * count as the same.
     */
    public int id;
    /**
     * Any value other than 0, 1, 4, 5, 11 or 12 makes BaseAd.posIdOf return null, so the ad object
     * gets no position id.
     */
    public int adType;
    /**
     * FeedCacheItem wraps the cached config's platform in String.valueOf before calling equals, so
     * a null platform there does not throw.
     */
    public String platform;
    public String app_id;
    public String app_token;
    public String appName;
    public String bannerToken;
    public String videoToken;
    public String url;
    public String banner_pos_id;
    public String interstitial_pos_id;
    public String splash_pos_id;
    public String video_pos_id;
    public String video_horizontal_pos_id;
    public String feed_pos_id;
    public int banner_width;
    public int banner_height;
    public int hb_max_coins;
    public int hb_min_coins;
    public double hb_rate;
    public int is_open_hb;
    public int skipVideoNum;
    public int task_success_coins;

    public void setAdType(int adType) { this.adType = adType; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getApp_id() { return app_id; }
    public void setApp_id(String app_id) { this.app_id = app_id; }
    public void setApp_token(String app_token) { this.app_token = app_token; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setHb_max_coins(int hb_max_coins) { this.hb_max_coins = hb_max_coins; }
    public void setHb_min_coins(int hb_min_coins) { this.hb_min_coins = hb_min_coins; }
    public void setHb_rate(double hb_rate) { this.hb_rate = hb_rate; }
    public void setIs_open_hb(int is_open_hb) { this.is_open_hb = is_open_hb; }
    public void setBanner_width(int banner_width) { this.banner_width = banner_width; }
    public void setBanner_height(int banner_height) { this.banner_height = banner_height; }
    public String getBanner_pos_id() { return banner_pos_id; }
    public void setBanner_pos_id(String banner_pos_id) { this.banner_pos_id = banner_pos_id; }
    public String getInterstitial_pos_id() { return interstitial_pos_id; }
    public void setInterstitial_pos_id(String interstitial_pos_id) { this.interstitial_pos_id = interstitial_pos_id; }
    public String getSplash_pos_id() { return splash_pos_id; }
    public void setSplash_pos_id(String splash_pos_id) { this.splash_pos_id = splash_pos_id; }
    public String getVideo_pos_id() { return video_pos_id; }
    public void setVideo_pos_id(String video_pos_id) { this.video_pos_id = video_pos_id; }
    public String getVideo_horizontal_pos_id() { return video_horizontal_pos_id; }
    public void setVideo_horizontal_pos_id(String video_horizontal_pos_id) { this.video_horizontal_pos_id = video_horizontal_pos_id; }
    public void setFeed_pos_id(String feed_pos_id) { this.feed_pos_id = feed_pos_id; }
    public void setSkipVideoNum(int skipVideoNum) { this.skipVideoNum = skipVideoNum; }
    public void setTask_success_coins(int task_success_coins) { this.task_success_coins = task_success_coins; }

    public int mgcWidth;
    public int mgcHeight;

    public void setType(int type) { this.type = type; }
    public int getSkipVideoNum() { return skipVideoNum; }
    public int getTask_success_coins() { return task_success_coins; }
    public int getHb_max_coins() { return hb_max_coins; }
    public int getHb_min_coins() { return hb_min_coins; }
    public double getHb_rate() { return hb_rate; }
    public int getIs_open_hb() { return is_open_hb; }
    public void setMgcWidth(int mgcWidth) { this.mgcWidth = mgcWidth; }
    public void setMgcHeight(int mgcHeight) { this.mgcHeight = mgcHeight; }

    /** Screens get the config in their intent: it travels as its JSON. */
    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serialises every non-transient instance field and skips the static CREATOR. Exactly
        // one string is written, which createFromParcel must read back in the same order.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel source) {
            // Reads the single string written by writeToParcel. Gson builds the object through the
            // implicit no-argument constructor, so any field missing from the JSON keeps its
            // default, 0 or null.
            return new Gson().fromJson(source.readString(), AdConfig.class);
        }

        @Override
        public AdConfig[] newArray(int size) {
            // Each element starts null; Android uses this when it reads typed arrays of configs
            // from a parcel.
            return new AdConfig[size];
        }
    };
}

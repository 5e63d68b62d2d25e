package com.pelnefen.game.base.ad.bean.mgc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** One self-rendered ad from the platform (API, default, TM or integral-wall ad), as the server sends it. */
public class MgcAdBean implements Serializable {
    public String platform;
    public String appId;
    public String posId;
    public String adId;
    public String mgcExposeReportUrl;
    public String mgcClickReportUrl;
    public String adHtmlContent;
    public String clickUrl;
    public String alternateClickUrl;
    public String dappPkgName;
    public String dappName;
    public String adIcon;
    public String adTitle;
    public String adSubtitle;
    public int width;
    public int height;
    public int finalAdFrom;
    /** 2: the click downloads and installs an app. */
    public int adActionType;
    public long loadTime;
    public long dappSize;
    public Map<String, List<String>> exposeReportUrls;
    public List<String> clickReportUrls;
    public List<String> adPictureUrls;
    public List<String> dappDownloadedReportUrls;
    public List<String> dappStartDownloadReportUrls;
    public List<String> dappOpenedReportUrls;
    public List<String> dappInstalledReportUrls;
    public FallbackAd fallbackAd;
    public Video video;

    /** The SDK ad to load instead of this one. */
    public static class FallbackAd implements Serializable {
        public String platform;
        public String appId;
        public String posId;
    }

    public static class Video implements Serializable {
        public String videourl;
        /** Seconds. */
        public int duration;
        public Ext ext;
    }

    public static class Ext implements Serializable {
        public String preimgurl;
        public String endimgurl;
    }
}

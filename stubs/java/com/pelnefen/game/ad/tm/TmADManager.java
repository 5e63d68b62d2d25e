// Stand-in for the TM ad network's manager (rewarded videos and app-download tasks), an outside ad
// service that is not rebuilt.
package com.pelnefen.game.ad.tm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.net.IAdCallback;
import com.pelnefen.game.base.http.SdkApi;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.util.Collections;

/**
 * AdManager reaches it by reflection: the constructor when the policy names "tm", "integralwall"
 * or "integralwallmix", then the static loads and reports. A load answers one placeholder ad on
 * the main thread: a 15 s video whose click installs an app (video), or an app to install (task).
 * Its files are under the platform server's tm/ path (the poster is served there). Reports are only logged.
 */
public class TmADManager {
    private static final String TAG = "TmADManager";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public TmADManager(Context context, AdConfig config) {
        LetoTrace.d(TAG, "init " + config.getApp_id());
    }

    private static MgcAdBean ad(boolean video) {
        String base = SdkApi.getBaseUrl() + "tm/";
        MgcAdBean ad = new MgcAdBean();
        ad.adId = video ? "tm-video-1" : "tm-task-1";
        ad.adActionType = 2;
        ad.adTitle = "Tile Town";
        ad.adSubtitle = "A city of tiles";
        ad.adIcon = base + "poster.png";
        ad.dappName = "Tile Town";
        ad.dappPkgName = "com.example.tiletown";
        ad.alternateClickUrl = base + "tiletown.apk";
        if (video) {
            ad.video = new MgcAdBean.Video();
            ad.video.videourl = base + "video.mp4";
            ad.video.duration = 15;
            ad.video.ext = new MgcAdBean.Ext();
            ad.video.ext.preimgurl = base + "poster.png";
            ad.video.ext.endimgurl = base + "poster.png";
        }
        return ad;
    }

    private static void answer(final IAdCallback callback, final MgcAdBean ad) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(Collections.singletonList(ad));
            }
        });
    }

    public static void loadTmVideoAd(Context context, IAdCallback callback) {
        answer(callback, ad(true));
    }

    public static void loadTmDownloadAd(Context context, IAdCallback callback) {
        answer(callback, ad(false));
    }

    private static void report(String what) {
        LetoTrace.d(TAG, "report " + what);
    }

    public static void reportTmVideoAdShow(Context context) {
        report("video show");
    }

    public static void reportTmVideoAdClick(Context context) {
        report("video click");
    }

    public static void reportTmAdAppDownloadStart(Context context) {
        report("download start");
    }

    public static void reportTmAdAppDownloadSucceed(Context context, String path) {
        report("download succeed " + path);
    }

    public static void reportTmAdAppInstallSucceed(Context context) {
        report("install succeed");
    }

    public static void reportTmAdAppActive(Context context) {
        report("app active");
    }

    public static void submitTmTaskList(Context context) {
        report("submit tasks");
    }

    public static void checkTmTaskList(Context context) {
        report("check tasks");
    }
}

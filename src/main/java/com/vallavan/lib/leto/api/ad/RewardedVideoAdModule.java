package com.vallavan.lib.leto.api.ad;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONObject;

/**
 * The game's rewarded videos: one RewardedVideoAd per adId, created, loaded, shown and destroyed
 * as the game asks. Results reach the game as the events onAppRewardedVideoAdLoad, Close and
 * Error. The screens a video starts (TM video 112, integral wall 64, install permission 80) answer
 * through onActivityResult; the container's pause and resume pause and resume the playing video.
 */
@LetoApi(names = {"createRewardedVideoAd", "RewardedVideoAd_load", "RewardedVideoAd_show", "RewardedVideoAd_destroy"})
public class RewardedVideoAdModule extends AbsModule {
    private static final String TAG = "RewardedVideoAdModule";
    private final AppConfig mAppConfig;
    private final SparseArray<RewardedVideoAd> mAds = new SparseArray<>();

    public RewardedVideoAdModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    private static JSONObject params(String params) {
        try {
            return new JSONObject(params);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** {adId, skipIntegralDownload}: makes the ad of that id, or resets the one there is. */
    public void createRewardedVideoAd(String event, String params, IApiCallback callback) {
        JSONObject options = params(params);
        int adId = options.optInt("adId", 0);
        RewardedVideoAd ad = mAds.get(adId);
        if (ad == null) {
            ad = new RewardedVideoAd(this, mAppConfig);
            mAds.put(adId, ad);
        }
        ad.setSkipIntegralDownload(options.optBoolean("skipIntegralDownload", false));
        ad.create(options);
        handlerCallBackResult(callback, event, 0, null);
    }

    /** The ad of the call's adId; a call for an ad never created fails. */
    private RewardedVideoAd ad(String event, String params, IApiCallback callback) {
        RewardedVideoAd ad = mAds.get(params(params).optInt("adId", 0));
        handlerCallBackResult(callback, event, ad == null ? 1 : 0, null);
        return ad;
    }

    public void load(String event, String params, IApiCallback callback) {
        RewardedVideoAd ad = ad(event, params, callback);
        if (ad != null) {
            ad.load();
        }
    }

    public void show(String event, String params, IApiCallback callback) {
        RewardedVideoAd ad = ad(event, params, callback);
        if (ad != null) {
            ad.show();
        }
    }

    public void destroy(String event, String params, IApiCallback callback) {
        int adId = params(params).optInt("adId", 0);
        RewardedVideoAd ad = ad(event, params, callback);
        if (ad != null) {
            ad.destroy();
            mAds.remove(adId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LetoTrace.d(TAG, "activity result " + requestCode + " " + resultCode);
        if (requestCode == 112 || requestCode == 64 || requestCode == 80) {
            for (int i = 0; i < mAds.size(); i++) {
                mAds.valueAt(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        for (int i = 0; i < mAds.size(); i++) {
            mAds.valueAt(i).resume();
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < mAds.size(); i++) {
            mAds.valueAt(i).pause();
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < mAds.size(); i++) {
            mAds.valueAt(i).destroy();
        }
        mAds.clear();
    }
}

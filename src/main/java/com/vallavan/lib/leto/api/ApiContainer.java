package com.vallavan.lib.leto.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.BaseFeedAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.http.SdkConstant;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.IApiManager;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONObject;

/**
 * A container without a game, for native screens (red-pack dialogs, the integral task page, the
 * coin exchange) that show ads. It runs the game API modules through its own ApiManager as a game
 * would call them, and turns the events those modules send to the "game" into IApiResultListener
 * calls: a rewarded video's close or error, an interstitial's dismiss, a feed ad's load.
 */
public class ApiContainer implements ILetoContainer {
    private static final String TAG = "ApiContainer";
    private static final int VIDEO_AD_ID = 1;

    public enum ApiName {
        SHOW_VIDEO,
        PRESENT_INTERSTITIAL_AD,
        LOAD_FEED_AD,
    }

    public interface IApiResultListener {
        void onApiSuccess(ApiName apiName, Object data);

        /** The flag is true when the attempt failed (the caller closes its loading state), false when the user cancelled. */
        void onApiFailed(ApiName apiName, boolean failed);
    }

    private final Context mContext;
    private final AppConfig mAppConfig;
    private final ViewGroup mAdContainer;
    private final ApiManager mApiManager;
    private final SparseArray<FeedAd> mFeedAds = new SparseArray<>();
    private IApiResultListener mVideoListener;
    private BaseAd mInterstitialAd;
    private boolean mVideoCreated;
    private boolean mSkipIntegralDownload;
    private int mNextFeedId = 1;

    public ApiContainer(Context context) {
        this(context, null, null);
    }

    public ApiContainer(Context context, AppConfig appConfig, ViewGroup adContainer) {
        mContext = context;
        mAppConfig = appConfig != null ? appConfig : new AppConfig((Bundle) null);
        mAdContainer = adContainer;
        mApiManager = new ApiManager(new ProviderContext(context), mAppConfig);
        // over a game's container, the screens the modules start answer to that container
        if (context instanceof ILetoContainer && ((ILetoContainer) context).getApiManager() instanceof ApiManager) {
            ((ApiManager) ((ILetoContainer) context).getApiManager()).addChild(mApiManager);
        }
    }

    /** Modules get this context: the screen's, naming this object as their container. */
    private class ProviderContext extends ContextWrapper implements ILetoContainerProvider {
        ProviderContext(Context base) {
            super(base);
        }

        @Override
        public ILetoContainer getLetoContainer() {
            return ApiContainer.this;
        }
    }

    /** Skips the integral-wall configs (join types 4 to 7) when picking the video. */
    public void setSkipIntegralDownload(boolean skip) {
        mSkipIntegralDownload = skip;
    }

    /** Plays a rewarded video; onApiSuccess(SHOW_VIDEO) once it was watched to the end. */
    public void showVideo(IApiResultListener listener) {
        mVideoListener = listener;
        if (!mVideoCreated) {
            mVideoCreated = true;
            call("createRewardedVideoAd", "{\"adId\":" + VIDEO_AD_ID + ",\"skipIntegralDownload\":" + mSkipIntegralDownload + "}");
        }
        call("RewardedVideoAd_show", "{\"adId\":" + VIDEO_AD_ID + "}");
    }

    /** Shows an interstitial of the active config; onApiSuccess when it is dismissed. */
    public void presentInterstitialAd(final IApiResultListener listener, boolean checkTime) {
        AdManager manager = AdManager.getInstance();
        AdConfig config = manager == null ? null : manager.getActiveInterstitialAdConfig(checkTime);
        if (config != null) {
            mInterstitialAd = manager.getInterstitialAD(mContext, config, mAdContainer, 1, new AdListener() {
                @Override
                public void onAdLoaded(String platform, int adNum) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onDismissed(String platform) {
                    listener.onApiSuccess(ApiName.PRESENT_INTERSTITIAL_AD, null);
                }

                @Override
                public void onFailed(String platform, String msg) {
                    listener.onApiFailed(ApiName.PRESENT_INTERSTITIAL_AD, true);
                }
            });
        }
        if (mInterstitialAd == null) {
            listener.onApiFailed(ApiName.PRESENT_INTERSTITIAL_AD, false);
        } else {
            mInterstitialAd.load();
        }
    }

    /** Loads a feed ad of the active config; onApiSuccess(LOAD_FEED_AD, id), then getFeedAd(id). */
    public void loadFeedAd(final IApiResultListener listener) {
        AdManager manager = AdManager.getInstance();
        AdConfig config = manager == null ? null : manager.getActiveFeedAdConfig(true);
        final FeedAdView view = new FeedAdView(mContext);
        final int id = mNextFeedId++;
        BaseFeedAd ad = config == null ? null : manager.getFeedAd(mContext, config, view, 1, new AdListener() {
            @Override
            public void onAdLoaded(String platform, int adNum) {
                listener.onApiSuccess(ApiName.LOAD_FEED_AD, id);
            }

            @Override
            public void onFailed(String platform, String msg) {
                mFeedAds.remove(id);
                listener.onApiFailed(ApiName.LOAD_FEED_AD, false);
            }
        });
        if (ad == null) {
            listener.onApiFailed(ApiName.LOAD_FEED_AD, false);
            return;
        }
        mFeedAds.put(id, new FeedAd(id, ad, view));
        ad.load();
    }

    public FeedAd getFeedAd(int adId) {
        return mFeedAds.get(adId);
    }

    public void destroyFeedAd(IApiResultListener listener, int adId) {
        FeedAd ad = mFeedAds.get(adId);
        mFeedAds.remove(adId);
        if (ad != null) {
            ad.destroy();
        }
    }

    /** Hands a result of a screen the modules started to them (a host screen that is no game container calls it). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mApiManager.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        for (int i = 0; i < mFeedAds.size(); i++) {
            mFeedAds.valueAt(i).destroy();
        }
        mFeedAds.clear();
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mApiManager.destroy();
        if (mContext instanceof ILetoContainer && ((ILetoContainer) mContext).getApiManager() instanceof ApiManager) {
            ((ApiManager) ((ILetoContainer) mContext).getApiManager()).removeChild(mApiManager);
        }
        mVideoListener = null;
    }

    /** Calls a module as a game would; a failed call ends the video request. */
    private void call(String event, String params) {
        mApiManager.invoke(event, params, new IApiCallback() {
            @Override
            public void onResult(JSONObject result) {
                LetoTrace.d(TAG, result.toString());
                if (!result.optString("errMsg").contains(":ok")) {
                    notifyServiceSubscribeHandler("onAppRewardedVideoAdError", result.toString(), 0);
                }
            }
        });
    }

    /** The modules' events: a rewarded video's end or error goes to the showVideo caller. */
    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId) {
        IApiResultListener listener = mVideoListener;
        if (listener == null) {
            return;
        }
        if ("onAppRewardedVideoAdClose".equals(event)) {
            mVideoListener = null;
            if (parse(data).optBoolean("isEnded")) {
                listener.onApiSuccess(ApiName.SHOW_VIDEO, data);
            } else {
                listener.onApiFailed(ApiName.SHOW_VIDEO, false);
            }
        } else if ("onAppRewardedVideoAdError".equals(event)) {
            mVideoListener = null;
            listener.onApiFailed(ApiName.SHOW_VIDEO, true);
        }
    }

    /** No script runs here: an event counts as handled at once. */
    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId, ValueCallback<String> handled) {
        notifyServiceSubscribeHandler(event, data, webviewId);
        if (handled != null) {
            handled.onReceiveValue(null);
        }
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public String getFrameworkVersion() {
        return SdkConstant.SDK_VERSION;
    }

    @Override
    public Context getLetoContext() {
        return mContext;
    }

    @Override
    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    @Override
    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    @Override
    public IApiManager getApiManager() {
        return mApiManager;
    }

    @Override
    public void onPermissionRequested(String[] permissions, PendingApiInvocation invocation) {
        invocation.callback.onResult(AbsModule.packageResultData(invocation.event, 1, null));
    }

    @Override
    public void pauseContainer() {
        mApiManager.pause();
    }

    @Override
    public void resumeContainer() {
        mApiManager.resume();
    }

    @Override
    public void killContainer() {
        destroy();
    }

    /** Listens to the ad events an ApiContainer call needs; the others are ignored. */
    private abstract static class AdListener implements IAdListener {
        @Override
        public void onAdLoaded(String platform, int adNum) {
        }

        @Override
        public void onFailed(String platform, String msg) {
        }

        @Override
        public void onPresent(String platform) {
        }

        @Override
        public void onDismissed(String platform) {
        }

        @Override
        public void onClick(String platform) {
        }

        @Override
        public void onStimulateSuccess(String platform) {
        }
    }
}

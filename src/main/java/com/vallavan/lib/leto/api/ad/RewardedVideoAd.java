/*
 * Drives one rewarded-video ad slot for a hosted mini-game. It walks a chain of ad configurations
 * from AdManager, loading an SDK, API, TM, integral-wall or default ad, and shows it once a show
 * has been requested. Four flags shared by the load and show paths (_loaded, _loading,
 * _showRequested and _shown) tie the asynchronous load callbacks to show(), so whichever finishes
 * second triggers showIfNeeded. Most load failures go through handleLoadFail, which advances
 * AdManager to the next configuration or ends on the server's default ad. Results reach the game
 * as onAppRewardedVideoAd* events through the container, and the host through Leto's listeners;
 * activity-based ads report back through onActivityResult, where completed tasks can grant coins
 * and skip counts.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ad.dialog.AdDialog;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.main.IntegralDownloadTaskActivity;
import com.vallavan.lib.leto.main.TMRewardedVideoActivity;
import com.vallavan.lib.leto.mgc.AppChannel;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.vallavan.lib.leto.widget.RedpacketRewardDialog;
import com.vallavan.lib.leto.widget.RewardToast;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.RewardedVideoCacheItem;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdDotRequestBean;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.net.ApiAdClient;
import com.pelnefen.game.base.ad.net.IAdCallback;
import com.pelnefen.game.base.ad.net.MgcClient;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.AdInfo;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.IntegralTaskReportManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.Base64;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.MacUtil;
import com.pelnefen.game.base.util.NetUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds both the chosen configuration (_loadingAdCfg) and the loaded creative
 * (_mgcAdBean or _videoAd), so only one ad is tracked at a time and a fresh load discards the
 * previous SDK ad.
 */
public class RewardedVideoAd {

    public static final String TAG = "RewardedVideoAd";

    /**
     * These codes are written to _loadingPhase and handed to the provider as its use type.
     * onFailed and onAdLoaded accept SDK events only while the phase is LOADING_SDK_AD, and
     * onActivityResultOnTmSDK settles rewards only for phases 4 to 8.
     */
    public static final int LOADING_NONE = 0; // 未加载
    public static final int LOADING_API_AD = 1; //加载api广告
    public static final int LOADING_SDK_AD = 2;  //加载sdk广告
    public static final int LOADING_DEFAULT_AD = 3;  //加载默认视频广告
    public static final int LOADING_TM_AD = 4;  //加载TM广告
    public static final int LOADING_TM_INTEGRALWALL = 5;  //加载TM积分墙
    public static final int LOADING_TM_INTEGRALWALL_MIX = 6;  //加载TM混合积分墙
    public static final int LOADING_MGC_INTEGRALWALL = 7;  //加载MGC积分墙
    public static final int LOADING_MGC_INTEGRALWALL_MIX = 8;  //加载MGC混合积分墙

    /**
     * Comes from create() options and is echoed as adId in every event payload, so the game can
     * match events to the ad object it created.
     */
    private int _adId;
    private AppConfig _appConfig;
    private Context _ctx;
    private ILetoContainer _letoContainer;
    private AbsModule _module;

    private ViewGroup _adContainer;
    /**
     * Together these gate doLoad: a load starts only when both are false. _loaded turns true when
     * a creative is ready, and the close, cancel, dismiss and activity-result paths turn both back
     * to false.
     */
    private boolean _loaded;
    private boolean _loading;
    /**
     * Holds an SDK ad (config type 1) created by AdManager or taken from the preloader cache;
     * other types leave it null and keep their creative in _mgcAdBean.
     */
    private BaseVideoAd _videoAd;
    private Dialog _viewDialog;
    /**
     * Records which source the current attempt uses, and SDK listener callbacks are filtered by
     * it; a type 2 config switched to its SDK fallback sets LOADING_SDK_AD here.
     */
    private int _loadingPhase = LOADING_NONE;
    private AdViewVideoProvider _provider;
    private AdConfig _loadingAdCfg;
    /**
     * Set to 1 for a portrait app config and 2 otherwise. It is passed to the SDK ad factory and,
     * when not 1, selects the horizontal position id if one is configured.
     */
    private int _orientationInt = 1;
    /**
     * Index of the configuration that produced the current load, captured in loadVideoAd so
     * onActivityResultOnTmSDK can put AdManager back on it after an activity-based ad returns.
     */
    private int _adConfigIndex = 0;
    /**
     * Copy of the persisted skip count from LoginControl; while it is above zero, show() reports a
     * finished ad instead of playing one.
     */
    private int _skipAdNum = 0;
    /**
     * Forwarded to getActiveVideoAdConfig on every lookup, including the lookup in onDismissed, so
     * changing it mid-chain affects the next configuration read.
     */
    private boolean _skipIntegralDownload = false;
    /**
     * Passed through to the statistics calls for SDK requests and play-finished reports only.
     */
    private int _videoScene = 0;
    /**
     * Carries the creative for non-SDK ads and, for every source, the platform, app id, position
     * id, finalAdFrom and the report URLs that setMgcReportUrl fills.
     */
    MgcAdBean _mgcAdBean;
    /**
     * One-shot guards so onPresent and onClick fire their report URLs once per play; onDismissed
     * clears them for the next ad.
     */
    boolean _sdkAdExposeDot = false;
    boolean _sdkAdClickDot = false;
    /**
     * _showRequested records that the game asked to show, possibly while a load is still running;
     * _shown stops a second show of the same creative until a close path resets it.
     */
    boolean _showRequested = false;
    private boolean _shown = false;

    /**
     * Needs a module whose container is already available, since the context is taken from it
     * here; the provider gets the same container and config. The orientation string is compared
     * case-insensitively, and any value other than portrait counts as landscape.
     */
    public RewardedVideoAd(AbsModule module, AppConfig appConfig) {
        _module = module;
        _letoContainer = _module.getLetoContainer();
        _ctx = _letoContainer.getLetoContext();
        _appConfig = appConfig;
        _provider = new AdViewVideoProvider(module);
        _provider.setLetoContainer(_letoContainer);
        _provider.setAppConfig(_appConfig);
        if (_appConfig.getRequestedOrientation().equalsIgnoreCase("portrait")) {
            _orientationInt = 1;
        } else {
            _orientationInt = 2;
        }
        // Fires a coin-balance request on construction; both callbacks are empty, so its outcome
        // does not change this object's state.
        MGCApiUtil.getUserCoin(_ctx, new HttpCallbackDecode<GetUserCoinResultBean>(_ctx, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    public void setSkipIntegralDownload(boolean skipIntegralDownload) {
        _skipIntegralDownload = skipIntegralDownload;
    }

    public boolean isSkipIntegralDownload() {
        return _skipIntegralDownload;
    }

    /**
     * The scene value only flows into the statistics calls made by this class.
     */
    public int getVideoScene() {
        return _videoScene;
    }

    public void setVideoScene(int videoScene) {
        this._videoScene = videoScene;
    }

    /**
     * Shared finish step for SDK ads, reached from onAdLoaded or a type 1 cache hit. State is
     * updated on the calling thread first so a concurrent show() sees _loaded; the game event, the
     * host callback and showIfNeeded then run on the UI thread in that order.
     */
    private void onSdkAdLoaded() {
        _loaded = true;
        _loading = false;
        _loadingPhase = LOADING_NONE;
        _module.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdLoaded();
                if (Leto.getInstance().getApiEventListener() != null) {
                    Leto.getInstance().getApiEventListener().onRewardedVideoAdLoaded();
                }
                showIfNeeded();
            }
        });
    }

    /**
     * Sends only adId; a JSONException from put is swallowed, so a failed build sends nothing.
     */
    private void notifyAdLoaded() {
        try {
            JSONObject data = new JSONObject();
            data.put("adId", _adId);
            notifyServiceSubscribeHandlerInUi("onAppRewardedVideoAdLoad", data);
        } catch (JSONException e) {
        }
    }

    /**
     * isEnded true marks an earned reward; the cancel and failed-task paths pass false. Callers
     * notify the host listener separately.
     */
    private void notifyAdClose(boolean isEnded) {
        try {
            JSONObject data = new JSONObject();
            data.put("isEnded", isEnded);
            data.put("adId", _adId);
            notifyServiceSubscribeHandlerInUi("onAppRewardedVideoAdClose", data);
        } catch (JSONException e) {
        }
    }

    /**
     * Error event with an explicit code, used by the dialog error path with 1003. The overload
     * below omits errCode and serves the default-ad fetch.
     */
    private void notifyAdError(String errCode, String errMsg) {
        try {
            JSONObject data = new JSONObject();
            data.put("errCode", errCode);
            data.put("errMsg", errMsg);
            data.put("adId", _adId);
            notifyServiceSubscribeHandlerInUi("onAppRewardedVideoAdError", data);
        } catch (Exception e) {
        }
    }

    private void notifyAdError(String errMsg) {
        try {
            JSONObject data = new JSONObject();
            data.put("errMsg", errMsg);
            data.put("adId", _adId);
            notifyServiceSubscribeHandlerInUi("onAppRewardedVideoAdError", data);
        } catch (Exception e) {
        }
    }

    /**
     * Every game event goes through here so it reaches the container on the UI thread; a null
     * container at run time drops the event. The data is stringified inside the runnable, so it is
     * read when the runnable runs.
     */
    private void notifyServiceSubscribeHandlerInUi(final String event, final JSONObject data) {
        _module.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_letoContainer == null) return;
                _letoContainer.notifyServiceSubscribeHandler(event, data.toString(), 0);
            }
        });
    }

    /**
     * Stores the id (0 when options have none) and resets the provider and AdManager video state.
     * It does not clear the load flags, so a creative that is already loaded stays usable.
     */
    public void create(JSONObject options) {
        _adId = options.optInt("adId", 0);
        if (_provider != null) {
            _provider.reset();
            _provider.setAdId(_adId);
        }
        AdManager.getInstance().resetVideo();
    }

    /**
     * Does nothing, not even an event, when ads are disabled in the app config. With a skip count
     * of zero it shows a loading dialog, marks the request, starts a load only if none is loaded
     * or in flight, and lets showIfNeeded show at once if a creative is already ready.
     */
    public void show() {
        LetoTrace.d(TAG, "show ......");
        if (_appConfig.isAdEnabled()) {
            _skipAdNum = LoginControl.getSkipAdNum();
            if (_skipAdNum == 0) {
                // A repeated show() while a request is pending only logs; the flag is cleared by
                // the dismiss, close, cancel, error and activity-result paths.
                if (!_showRequested) {
                    DialogUtil.showDialog(_ctx, "");
                    _showRequested = true;
                    if (!_loaded && !_loading) {
                        doLoad();
                    }
                    showIfNeeded();
                } else {
                    LetoTrace.d(TAG, "video loading .....");
                }

            } else {
                // Skip path: with a stored count of 3, three calls each report a completed close
                // and store 2, 1, then 0, and the fourth call loads a real ad. The catch only
                // logs.
                try {
                    notifyAdClose(true);
                    _skipAdNum--;
                    LoginControl.setSkipAdNum(_skipAdNum);
                    if (Leto.getInstance().getApiEventListener() != null) {
                        Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(true);
                    }
                } catch (Exception e) {
                    LetoTrace.w(TAG, "checkSession failed, assemble exception message to json error!");
                }
            }
        }
    }

    /**
     * Preload entry that starts the chain without requesting a show, so a later show() finds
     * _loaded or _loading and only waits. It is skipped while ads are disabled or skips remain.
     */
    public void load() {
        if (_appConfig.isAdEnabled()) {
            _skipAdNum = LoginControl.getSkipAdNum();
            if (_skipAdNum == 0) {
                doLoad();
            }
        }
    }

    /**
     * Releases the dialog, creative and provider. The provider reference becomes null, which
     * resume, pause and the dialog close callback check for.
     */
    public void destroy() {
        if (_viewDialog != null) {
            _viewDialog.dismiss();
            _viewDialog = null;
        }
        _mgcAdBean = null;
        if (_provider != null) {
            _provider.destroy();
            _provider = null;
        }
        _loadingAdCfg = null;
    }

    /**
     * Entry to a fresh load chain; the early return keeps a second chain from starting while one
     * is running.
     */
    private void doLoad() {
        LetoTrace.d(TAG, "doLoad ......");
        if (_loaded || _loading) {
            return;
        }

        // A still-open dialog from a previous API or default ad is closed before the new chain
        // starts.
        if (_viewDialog != null && _viewDialog.isShowing()) {
            _viewDialog.dismiss();
        }
        // Destroying the old SDK ad matters because loadSdkVideoAd reuses a non-null _videoAd
        // instead of creating a new one.
        if (_videoAd != null) {
            _videoAd.destroy();
            _videoAd = null;
        }
        // AdManager's video state is reset before _loading is set and the first configuration is
        // read, so the chain begins from that reset state.
        AdManager.getInstance().resetVideo();
        _loading = true;
        loadVideoAd();
    }

    /**
     * Takes AdManager's active configuration and dispatches on its type; handleLoadFail re-enters
     * here after advancing AdManager, so each pass tries one configuration. With no active
     * configuration it goes straight to the default ad.
     */
    public void loadVideoAd() {
        AdConfig adConfig = AdManager.getInstance().getActiveVideoAdConfig(_skipIntegralDownload);
        if (adConfig != null) {
            _adConfigIndex = AdManager.getInstance().getVideoAdConfigIndex();
            _loadingAdCfg = adConfig;
            // A preloaded ad cached for this configuration wins over any network load.
            RewardedVideoCacheItem item = AdPreloader.getInstance(_ctx).findCachedVideo(adConfig, _appConfig);
            if (item != null) {
                onFoundCacheItem(item, adConfig);
            } else {
                // Types 4 and 5 both go to the TM download loader with modes 1 and 3; types 6 and
                // 7 go to the MGC task-list loader, which keeps the type as its mode. Any other
                // type counts as a failure and advances the chain.
                if (adConfig.type == 1) {
                    loadSdkVideoAd(adConfig);
                } else if (adConfig.type == 2) {
                    loadApiVideoAd(adConfig);
                } else if (adConfig.type == 3) {
                    loadTmVideoAd(adConfig);
                } else if (adConfig.type == 4) {
                    loadTmDownloadAd(adConfig, 1, 1);
                } else if (adConfig.type == 5) {
                    loadTmDownloadAd(adConfig, 3, adConfig.getSkipVideoNum());
                } else if (adConfig.type == 6) {
                    loadMgcIntegralDownloadAd(adConfig, 6, adConfig.getSkipVideoNum());
                } else if (adConfig.type == 7) {
                    loadMgcIntegralDownloadAd(adConfig, 7, adConfig.getSkipVideoNum());
                } else {
                    LetoTrace.w(TAG, "unknow ad config");
                    handleLoadFail();
                }
            }
        } else {
            _loadingAdCfg = null;
            loadDefaultVideoAd();
        }
    }

    /**
     * Central show gate, called after each successful load and from show(). It runs on the UI
     * thread and acts only once the needed flags line up. If ads were disabled in the meantime, it
     * drops the loading dialog and clears all four flags.
     */
    private void showIfNeeded() {
        LetoTrace.d(TAG, "showIfNeeded...");
        _module.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_appConfig.isAdEnabled()) {
                    if (_loadingAdCfg != null) {
                        if (_loadingAdCfg.type == 1) {
                            // Type 1 waits until the SDK ad exists, has not failed and is loaded.
                            // The loading dialog is dismissed as soon as that holds, even when no
                            // show is requested yet.
                            if (_videoAd != null && !_videoAd.isFailed() && _loaded) {
                                DialogUtil.dismissDialog();
                                if (_showRequested && !_shown) {
                                    _videoAd.show();
                                    _shown = true;
                                    if (Leto.getInstance().getApiEventListener() != null) {
                                        Leto.getInstance().getApiEventListener().onRewardedVideoAdShown();
                                    }
                                }
                            }
                        } else if (_loadingAdCfg.type == 2) {
                            // Type 2 plays in the in-app video dialog; _showRequested stays set
                            // until a dialog callback clears it.
                            if (_showRequested && _loaded && !_shown) {
                                showApiAd();
                                _shown = true;
                            }
                        } else if (_loadingAdCfg.type == 3) {
                            // Type 3 and types 4 to 7 hand off to activities. Setting the request
                            // code on module and provider routes the activity result to
                            // onActivityResult, where 112 and 64 lead to onActivityResultOnTmSDK.
                            // _showRequested is cleared at once because the result, not a dialog
                            // callback, ends the show.
                            if (_showRequested && _loaded && !_shown) {
                                DialogUtil.dismissDialog();
                                LetoTrace.d(TAG, "start TMRewardedVideoActivity ...");
                                TMRewardedVideoActivity.start(_ctx, _loadingAdCfg, _mgcAdBean, _appConfig, _loadingAdCfg.id);
                                _module.setRequestingCode(112);
                                _provider.setRequestingCode(112);
                                _shown = true;
                                _showRequested = false;
                                // For activity-based ads, exposure is reported here at launch with
                                // the URL from setMgcReportUrl, not from SDK callbacks.
                                AdDotManager.showDot(_mgcAdBean.mgcExposeReportUrl, null);
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdShown();
                                }
                            }
                        } else if (_loadingAdCfg.type == 4 || _loadingAdCfg.type == 5 || _loadingAdCfg.type == 6 || _loadingAdCfg.type == 7) {
                            if (_showRequested && _loaded && !_shown) {
                                DialogUtil.dismissDialog();
                                LetoTrace.d(TAG, "start IntegralDownloadTaskActivity ...");
                                IntegralDownloadTaskActivity.start(_ctx, _loadingAdCfg.type, _loadingAdCfg.getTask_success_coins() + "", _loadingAdCfg.getSkipVideoNum(), _mgcAdBean, _appConfig, _loadingAdCfg.id);
                                _module.setRequestingCode(64);
                                _provider.setRequestingCode(64);
                                _shown = true;
                                _showRequested = false;
                                AdDotManager.showDot(_mgcAdBean.mgcExposeReportUrl, null);
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdShown();
                                }
                            } else {
                                LetoTrace.d(TAG, " ready to show but loading ....");
                                LetoTrace.d(TAG, " _showRequested=" + _showRequested + "  _loaded=" + _loaded + "  _shown=" + _shown);
                            }
                        }
                    } else {
                        // No configuration means the default ad is in use, and it plays through
                        // the same dialog as API ads.
                        LetoTrace.d(TAG, " show default ad ...");
                        LetoTrace.d(TAG, " _showRequested=" + _showRequested + "  _loaded=" + _loaded + "  _shown=" + _shown);
                        if (_showRequested && _loaded && !_shown) {
                            showApiAd();
                            _shown = true;
                        }
                    }
                } else {
                    DialogUtil.dismissDialog();

                    _showRequested = false;
                    _loaded = false;
                    _loading = false;
                    _shown = false;
                }
            }
        });
    }

    /**
     * Requests a TM video through AdManager. On success the first returned bean becomes the
     * creative, gets a fixed 640 by 360 size and a load time, is tagged LOADING_TM_AD and receives
     * report URLs before showIfNeeded runs. An empty list or a failure clears any dialog and SDK
     * ad and moves on through handleLoadFail.
     */
    private void loadTmVideoAd(AdConfig adConfig) {
        _loadingPhase = LOADING_TM_AD;
        _provider.setAdUseType(_loadingPhase);
        _provider.setAdConfig(adConfig);
        LetoTrace.d(TAG, "load video ad: " + adConfig.getPlatform());

        AdInfo adInfo = new AdInfo();
        adInfo.setAd_type(5);
        adInfo.setApp_id(_appConfig.getAppId());
        adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
        adInfo.setMobile(LoginManager.getMobile(_ctx));
        adInfo.setOrigin(adConfig.id);
        // The request event is logged before the network call, with the config id as origin; the
        // default-ad path logs origin 0 instead.
        GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), _appConfig.getScene(),
                _appConfig.getClientKey(), 0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), _appConfig.getCompact(), 0, null);
        AdManager.getInstance().loadTmVideoAd(_ctx, new IAdCallback() {
            @Override
            public void onSuccess(List<MgcAdBean> data) {
                if (data != null && data.size() > 0) {
                    _mgcAdBean = data.get(0);
                    _mgcAdBean.width = 640;
                    _mgcAdBean.height = 360;
                    _mgcAdBean.loadTime = System.currentTimeMillis();
                    _loaded = true;
                    _loading = false;
                    _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_TM_AD;
                    _mgcAdBean.platform = adConfig.getPlatform();
                    _mgcAdBean.appId = adConfig.getApp_id();
                    _mgcAdBean.posId = adConfig.getVideo_pos_id();
                    setMgcReportUrl(adConfig.id);
                    showIfNeeded();
                } else {
                    if (_viewDialog != null && _viewDialog.isShowing()) {
                        _viewDialog.dismiss();
                    }
                    if (_videoAd != null) {
                        _videoAd.destroy();
                        _videoAd = null;
                    }
                    handleLoadFail();
                }
            }

            @Override
            public void onFail(int code, String message) {
                LetoTrace.d(TAG, "load video fail: " + message);
                if (_viewDialog != null && _viewDialog.isShowing()) {
                    _viewDialog.dismiss();
                }
                if (_videoAd != null) {
                    _videoAd.destroy();
                    _videoAd = null;
                }
                handleLoadFail();
            }
        });
    }

    /**
     * Requests a video from the API ad client for a type 2 configuration; a null config goes to
     * the default ad instead.
     */
    private void loadApiVideoAd(AdConfig adConfig) {
        _loadingPhase = LOADING_API_AD;
        _provider.setAdUseType(_loadingPhase);
        _provider.setAdConfig(adConfig);
        if (adConfig == null) {
            _loadingAdCfg = null;
            loadDefaultVideoAd();
            return;
        }
        LetoTrace.d(TAG, "load video ad: " + adConfig.getPlatform());
        // Captured as final for the callback, since the callback declares its own local named
        // adConfig.
        final AdConfig finalAdConfig = adConfig;

        AdInfo adInfo = new AdInfo();
        adInfo.setAd_type(5);
        adInfo.setApp_id(_appConfig.getAppId());
        adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
        adInfo.setMobile(LoginManager.getMobile(_ctx));
        adInfo.setOrigin(adConfig.id);
        GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), _appConfig.getScene(),
                _appConfig.getClientKey(), 0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), _appConfig.getCompact(), 0, null);
        ApiAdClient.getVideoAd(_ctx, adConfig, new IAdCallback() {
            @Override
            public void onSuccess(List<MgcAdBean> data) {
                if (data != null && data.size() > 0) {
                    _mgcAdBean = data.get(0);
                    _mgcAdBean.width = 640;
                    _mgcAdBean.height = 360;
                    _mgcAdBean.loadTime = System.currentTimeMillis();
                    _mgcAdBean.platform = finalAdConfig.getPlatform();

                    // For one specific platform name whose response carries a fallbackAd, the API
                    // result becomes an SDK load. A type 1 config built from the fallback's
                    // platform, app id and position id replaces _loadingAdCfg, and the phase
                    // becomes LOADING_SDK_AD, so the SDK listener accepts its callbacks and
                    // showIfNeeded takes the type 1 branch. _loaded stays false until onAdLoaded.
                    if ("yike".equalsIgnoreCase(finalAdConfig.getPlatform()) && _mgcAdBean.fallbackAd != null) {
                        AdConfig adConfig = new AdConfig();
                        adConfig.setType(1);
                        String platform = _mgcAdBean.fallbackAd.platform;
                        String app_id = _mgcAdBean.fallbackAd.appId;
                        String video_pos_id = _mgcAdBean.fallbackAd.posId;
                        adConfig.setPlatform(platform);
                        adConfig.setApp_id(app_id);
                        adConfig.setVideo_pos_id(video_pos_id);
                        // The bean keeps the original config's position id while its platform is
                        // overwritten with a fixed name, so the report URLs use those values
                        // rather than the fallback's.
                        _mgcAdBean.posId = finalAdConfig.getVideo_pos_id();
                        _mgcAdBean.platform = "toutiao";
                        if (!TextUtils.isEmpty(platform)) {
                            // initAdManager must succeed for the fallback platform, and the
                            // context is cast to Activity here, so this path needs an Activity
                            // context. A false result, an empty platform or a null SDK ad each
                            // advance the chain.
                            if (AdManager.getInstance().initAdManager(platform, (Activity) _ctx, adConfig)) {
                                _loadingPhase = LOADING_SDK_AD;
                                _loadingAdCfg = adConfig;
                                _videoAd = AdManager.getInstance().getVideoAd((Activity) _ctx, adConfig, _adContainer, _orientationInt, _adListener);
                                if (_videoAd != null) {
                                    _videoAd.load();
                                } else {
                                    handleLoadFail();
                                }
                                _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_SDK_AD;
                                _mgcAdBean.appId = app_id;
                                // Fallback reports carry origin 3 instead of the config id.
                                setMgcReportUrl(3);
                            } else {
                                handleLoadFail();
                            }
                        } else {
                            handleLoadFail();
                        }
                    } else {
                        // Plain API ad: the bean itself is the creative, so the load is complete
                        // now.
                        _loaded = true;
                        _loading = false;
                        _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_API_AD;
                        _mgcAdBean.appId = finalAdConfig.getApp_id();
                        _mgcAdBean.posId = finalAdConfig.getVideo_pos_id();
                        setMgcReportUrl(finalAdConfig.id);
                    }
                    // In the fallback case this call finds _loaded false and waits for onAdLoaded.
                    // The bean is then saved as JSON under AD_VIDEO.
                    showIfNeeded();
                    GameUtil.saveJson(_ctx, new Gson().toJson(_mgcAdBean), "AD_VIDEO");
                } else {
                    if (_viewDialog != null && _viewDialog.isShowing()) {
                        _viewDialog.dismiss();
                    }
                    if (_videoAd != null) {
                        _videoAd.destroy();
                        _videoAd = null;
                    }
                    handleLoadFail();
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (_viewDialog != null && _viewDialog.isShowing()) {
                    _viewDialog.dismiss();
                }
                if (_videoAd != null) {
                    _videoAd.destroy();
                    _videoAd = null;
                }
                handleLoadFail();
            }
        });
    }

    /**
     * Last step of the chain. A destroyed module stops here with only the loading dialog
     * dismissed; otherwise the provider gets use type 2 and no config.
     */
    private void loadDefaultVideoAd() {
        if (_module.isDestroyed()) {
            DialogUtil.dismissDialog();
            return;
        }
        _loadingPhase = LOADING_DEFAULT_AD;
        _provider.setAdUseType(2);
        _provider.setAdConfig(null);
        AdManager.getInstance().resetVideo();
        LetoTrace.d(TAG, "load video ad: default");

        // Reuses the stored default ad when TimeUtil.isThirtyBetween accepts its loadTime against
        // now. The cached bean is retagged and gets fresh report URLs but keeps its old loadTime.
        MgcAdBean cacheAd = GameUtil.loadDefaultAd(_ctx);
        long currentTime = System.currentTimeMillis();
        if (cacheAd != null && currentTime != 0 && TimeUtil.isThirtyBetween(cacheAd.loadTime, currentTime)) {
            _loaded = true;
            _loading = false;
            _mgcAdBean = cacheAd;
            _mgcAdBean.width = 640;
            _mgcAdBean.height = 360;
            _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_DEFAULT_AD;
            _mgcAdBean.appId = "1";
            _mgcAdBean.posId = "1";
            setMgcReportUrl(0);
            showIfNeeded();
        } else {
            AdInfo adInfo = new AdInfo();
            adInfo.setAd_type(5);
            adInfo.setApp_id(_appConfig.getAppId());
            adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
            adInfo.setMobile(LoginManager.getMobile(_ctx));
            adInfo.setOrigin(0);
            GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), _appConfig.getScene(),
                    _appConfig.getClientKey(), 0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), _appConfig.getCompact(), 0, null);
            // Otherwise fetches a default ad from the server and, after a success, stores it under
            // AD_VIDEO_DEFAULT. Failures here do not call handleLoadFail: they clear all four
            // flags and send the game an error event, which ends the chain.
            MgcClient.getDefaultVideoAd(_ctx, new IAdCallback() {
                @Override
                public void onSuccess(List<MgcAdBean> data) {
                    if (data != null && data.size() > 0) {
                        DialogUtil.dismissDialog();
                        _loaded = true;
                        _loading = false;
                        _mgcAdBean = data.get(0);
                        _mgcAdBean.loadTime = System.currentTimeMillis();
                        _mgcAdBean.width = 640;
                        _mgcAdBean.height = 360;
                        _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_DEFAULT_AD;
                        _mgcAdBean.platform = "default";
                        _mgcAdBean.appId = "1";
                        _mgcAdBean.posId = "1";
                        setMgcReportUrl(0);
                        showIfNeeded();
                        GameUtil.saveJson(_ctx, new Gson().toJson(_mgcAdBean), "AD_VIDEO_DEFAULT");
                    } else {
                        _loaded = false;
                        _loading = false;
                        _showRequested = false;
                        _shown = false;
                        DialogUtil.dismissDialog();
                        notifyAdError("no default ad");
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    _loaded = false;
                    _loading = false;
                    _showRequested = false;
                    _shown = false;
                    DialogUtil.dismissDialog();
                    notifyAdError(message);
                }
            });
        }
    }


    /**
     * Uses a preloaded ad for the config. The cached SDK ad is rebound to this object's listener
     * and context so its callbacks drive this instance. Only type 1 items are finished here,
     * through a request log, bean setup and onSdkAdLoaded; for other types only _loaded, _videoAd
     * and _loadingAdCfg change.
     */
    private void onFoundCacheItem(RewardedVideoCacheItem item, AdConfig adConfig) {
        _loaded = true;

        _videoAd = item.getVideoAd();
        _videoAd.setVideoAdListener(_adListener);
        _videoAd.setContext(_ctx);

        _loadingAdCfg = adConfig;
        if (adConfig.type == 1) {
            AdInfo adInfo = new AdInfo();
            adInfo.setAd_type(5);
            adInfo.setApp_id(_appConfig.getAppId());
            adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
            adInfo.setMobile(LoginManager.getMobile(_ctx));
            adInfo.setOrigin(adConfig.id);
            adInfo.setAction_type(_videoAd.getActionType());
            GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), 0, _appConfig.getScene(), _appConfig.getClientKey(),
                    0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), false, 0, 0, 0, _appConfig.getCompact(), 0, 0, 0, "", _videoScene, null);

            // A bean left from an earlier load is reused, and its fields are overwritten.
            if (_mgcAdBean == null) {
                _mgcAdBean = new MgcAdBean();
            }
            _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_SDK_AD;
            _mgcAdBean.appId = adConfig.app_id;
            // Landscape with a horizontal position id uses that id; for example, orientation 2
            // with an empty horizontal id falls back to video_pos_id.
            _mgcAdBean.posId = (_orientationInt != 1 && !TextUtils.isEmpty(adConfig.video_horizontal_pos_id)) ? adConfig.video_horizontal_pos_id : adConfig.video_pos_id;
            _mgcAdBean.platform = adConfig.getPlatform();
            setMgcReportUrl(adConfig.id);
            onSdkAdLoaded();
        }
    }

    /**
     * Creates the SDK ad through AdManager unless one is already held, then starts its load;
     * completion arrives through _adListener. Any exception turns into handleLoadFail. The request
     * statistics and the bean fields are set right after load() is called, before any callback
     * result.
     */
    private boolean loadSdkVideoAd(AdConfig adConfig) {
        try {
            LetoTrace.d(TAG, "load video ad: " + adConfig.getPlatform());
            _loadingPhase = LOADING_SDK_AD;
            _provider.setAdUseType(_loadingPhase);
            _provider.setAdConfig(adConfig);
            if (adConfig == null) {
                return false;
            }
            if (_videoAd == null) {
                _videoAd = AdManager.getInstance().getVideoAd(_ctx, adConfig, _adContainer, _orientationInt, _adListener);
            }
            if (_videoAd != null) {
                _videoAd.load();
            } else {
                handleLoadFail();
                return false;
            }

            AdInfo adInfo = new AdInfo();
            adInfo.setAd_type(5);
            adInfo.setApp_id(_appConfig.getAppId());
            adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
            adInfo.setMobile(LoginManager.getMobile(_ctx));
            adInfo.setOrigin(adConfig.id);
            adInfo.setAction_type(_videoAd.getActionType());
            GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), 0, _appConfig.getScene(), _appConfig.getClientKey(),
                    0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), false, 0, 0, 0, _appConfig.getCompact(), 0, 0, 0, "", _videoScene, null);

            if (_mgcAdBean == null) {
                _mgcAdBean = new MgcAdBean();
            }
            _mgcAdBean.finalAdFrom = RewardedVideoAd.LOADING_SDK_AD;
            _mgcAdBean.appId = adConfig.app_id;
            _mgcAdBean.posId = (_orientationInt != 1 && !TextUtils.isEmpty(adConfig.video_horizontal_pos_id)) ? adConfig.video_horizontal_pos_id : adConfig.video_pos_id;
            _mgcAdBean.platform = adConfig.getPlatform();
            setMgcReportUrl(adConfig.id);

            return true;
        } catch (Exception e) {
            handleLoadFail();
            return false;
        }
    }


    /**
     * One listener serves every SDK ad from this instance, including preloaded ones rebound in
     * onFoundCacheItem.
     */
    private IVideoAdListener _adListener = new IVideoAdListener() {
        @Override
        public void onVideoStart(String platform) {

        }

        @Override
        public void onVideoComplete(String platform) {

        }

        @Override
        public void onVideoPause(String platform) {
        }

        // Reports a finished close to the game and host; it does not reset flags, which
        // onDismissed does.
        @Override
        public void onStimulateSuccess(String platform) {
            notifyAdClose(true);
            if (Leto.getInstance().getApiEventListener() != null) {
                Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(true);
            }
        }

        // Dismisses the loading dialog and fires the exposure URLs once per play: each URL in the
        // list stored under key 0 of exposeReportUrls, then the URL built by setMgcReportUrl.
        @Override
        public void onPresent(String platform) {
            LetoTrace.i(TAG, platform + " onPresent");
            DialogUtil.dismissDialog();
            if (_sdkAdExposeDot) return;
            if (_mgcAdBean != null && _mgcAdBean.exposeReportUrls != null && _mgcAdBean.exposeReportUrls.size() > 0) {
                List<String> urls = _mgcAdBean.exposeReportUrls.get("0");
                if (urls != null && urls.size() > 0) {
                    for (int i = 0; i < urls.size(); i++) {
                        String dotUrl = urls.get(i);
                        AdDotManager.showDot(dotUrl, null);
                    }
                }
            }
            if (_mgcAdBean != null && !TextUtils.isEmpty(_mgcAdBean.mgcExposeReportUrl)) {
                AdDotManager.showDot(_mgcAdBean.mgcExposeReportUrl, null);
            }
            _sdkAdExposeDot = true;
        }

        // Click reporting mirrors onPresent: each click URL in the bean's list, then the built
        // click URL, then the host click callback when a config is known, all once per play.
        @Override
        public void onClick(String platform) {
            LetoTrace.i(TAG, platform + " onClick");
            if (_sdkAdClickDot) return;
            if (_mgcAdBean != null && _mgcAdBean.clickReportUrls != null && _mgcAdBean.clickReportUrls.size() > 0) {
                for (int i = 0; i < _mgcAdBean.clickReportUrls.size(); i++) {
                    String dotUrl = _mgcAdBean.clickReportUrls.get(i);
                    AdDotManager.showDot(dotUrl, null);
                }
            }
            if (_mgcAdBean != null && !TextUtils.isEmpty(_mgcAdBean.mgcClickReportUrl)) {
                AdDotManager.showDot(_mgcAdBean.mgcClickReportUrl, null);
            }
            if (_loadingAdCfg != null) {
                if (Leto.getInstance() != null && Leto.getInstance().getLetoAdRewardListener() != null) {
                    Leto.getInstance().getLetoAdRewardListener().onVideoAdClick(_loadingAdCfg.getPlatform(), _appConfig.getAppId());
                }
            }
            _sdkAdClickDot = true;
        }

        // Ad closed after playing. The active config is read before the reset so the completion
        // report has its origin and platform. All flags, the SDK ad and the bean are cleared so
        // the next show() loads again, and the shared leftVideoTimes counter drops by one.
        @Override
        public void onDismissed(final String platform) {
            LetoTrace.i(TAG, platform + " onDismissed");
            try {
                String adPlatform = "";
                int adOrigin = 0;
                AdConfig currAdConfig = AdManager.getInstance().getActiveVideoAdConfig(_skipIntegralDownload);
                if (currAdConfig != null) {
                    adPlatform = currAdConfig.getPlatform();
                    adOrigin = currAdConfig.id;
                }

                _showRequested = false;
                _loaded = false;
                _loading = false;
                _shown = false;
                _loadingPhase = LOADING_NONE;
                _videoAd = null;
                _mgcAdBean = null;
                _sdkAdExposeDot = false;
                _sdkAdClickDot = false;

                MGCSharedModel.leftVideoTimes--;
                int finalAdOrigin = adOrigin;
                String finalAdPlatformName = adPlatform;
                _module.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_adContainer != null) {
                            _adContainer.setVisibility(View.GONE);
                        }
                        notifyAdClose(true);
                        if (Leto.getInstance().getApiEventListener() != null) {
                            Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(true);
                        }

                        // The reward lookup uses ad id 0 for SDK ads; a successful reply shows a
                        // coin toast on the UI thread.
                        RewardInteract.getCoin(_ctx, _appConfig.getAppId(), "0", new RewardInteract.IRewardCallBack() {
                            @Override
                            public void onSuccess(final String title, final String reward) {
                                _module.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RewardToast.showCoin(_ctx, title, reward);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String code, String msg) {

                            }
                        });
                        // Marks the video as completed in AdManager, then logs completion with the
                        // values captured before the reset.
                        AdManager.getInstance().setVideoAdLoad(true);
                        reportVideoPlayComplete(finalAdOrigin, finalAdPlatformName);
                    }
                });

            } catch (Exception e) {
            }
        }

        // The SDK ad is destroyed on any failure, even a stale one. Only a failure during an
        // active SDK load, from the current config's platform, resets flags and advances the
        // chain; a config with an empty platform accepts a failure from any platform.
        @Override
        public void onFailed(String platform, String extra) {
            LetoTrace.i(TAG, platform + " onFailed: " + extra);
            if (_videoAd != null) {
                _videoAd.destroy();
                _videoAd = null;
            }
            if (_loadingPhase != LOADING_SDK_AD || !_loading) {
                return;
            }
            if (_loadingAdCfg != null && !TextUtils.isEmpty(_loadingAdCfg.getPlatform()) && !_loadingAdCfg.getPlatform().equals(platform)) {
                LetoTrace.d(TAG, "skip fail process");
                return;
            }
            _loaded = false;
            _loading = false;
            _shown = false;
            _loadingPhase = LOADING_NONE;
            handleLoadFail();
        }

        // Loaded events that arrive outside an active SDK load are ignored.
        @Override
        public void onAdLoaded(String platform, int adNum) {
            LetoTrace.i(TAG, platform + " onAdLoaded");
            if (_loadingPhase != LOADING_SDK_AD || !_loading) return;
            onSdkAdLoaded();
        }


    };


    /**
     * Shows the in-app video dialog for API and default ads, and returns at once when there is no
     * bean.
     */
    private void showApiAd() {
        LetoTrace.d(TAG, "showApiAd...");
        if (_mgcAdBean == null) return;

        if (_viewDialog != null && _viewDialog.isShowing()) {
            _viewDialog.dismiss();
        }
        _viewDialog = null;
        // The dialog listener is built once and reused; its callbacks read the fields when they
        // run, so they act on whichever ad is current.
        if (mConfirmDialogListener == null) {
            mConfirmDialogListener = new AdDialog.ConfirmDialogListener() {
                @Override
                public void click() {
                    LetoTrace.d("RewardedVideoAdModule", "click....");
                    if (_loadingAdCfg != null) {
                        if (Leto.getInstance() != null && Leto.getInstance().getLetoAdRewardListener() != null) {
                            Leto.getInstance().getLetoAdRewardListener().onVideoAdClick(_loadingAdCfg.getPlatform(), _appConfig.getAppId());
                        }
                    }
                }

                // Normal end of a dialog ad. Flags are cleared and the provider is reset at once,
                // while the events run on the UI thread and tell the game it is back in the
                // foreground and the host that the ad ended.
                @Override
                public void close() {
                    try {
                        _showRequested = false;
                        _loaded = false;
                        _loading = false;
                        _shown = false;

                        if (_provider != null) {
                            _provider.reset();
                        }
                        _module.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdClose(true);
                                _module.notifyServiceSubscribeHandler("onAppEnterForeground", "{}");
                                _module.notifyServiceSubscribeHandler("onAppShow", _appConfig.getLaunchInfo().toString());
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(true);
                                }
                                int adOrigin = 0;
                                String adPlatform = "";
                                // Default ads report completion with origin 0 and the name
                                // default. Other ads use the config's platform and id, and request
                                // a coin reward only when the channel id matches one of two
                                // AppChannel values.
                                if (_mgcAdBean != null && (_mgcAdBean == null || _mgcAdBean.finalAdFrom == RewardedVideoAd.LOADING_DEFAULT_AD)) {
                                    reportVideoPlayComplete(0, "default");
                                } else {
                                    if (_loadingAdCfg != null) {
                                        adPlatform = _loadingAdCfg.getPlatform();
                                        adOrigin = _loadingAdCfg.id;
                                    }
                                    if (AppChannel.YIKE.getValue().equalsIgnoreCase(BaseAppUtil.getChannelID(_ctx)) ||
                                            AppChannel.YKGAMEBOX.getValue().equalsIgnoreCase(BaseAppUtil.getChannelID(_ctx))) {
                                        RewardInteract.getCoin(_ctx, _appConfig.getAppId(), _mgcAdBean == null ? "0" : _mgcAdBean.adId, new RewardInteract.IRewardCallBack() {
                                            @Override
                                            public void onSuccess(final String title, final String reward) {
                                                _module.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RewardToast.showCoin(_ctx, title, reward);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail(String code, String msg) {
                                            }
                                        });
                                    }
                                    AdManager.getInstance().setVideoAdLoad(true);
                                    reportVideoPlayComplete(adOrigin, adPlatform);
                                }
                            }
                        });
                        // The TM task list is submitted and checked only for the two TM phases;
                        // this runs right after the UI work is posted, not inside it.
                        if (_loadingPhase == LOADING_TM_AD
                                || _loadingPhase == LOADING_TM_INTEGRALWALL_MIX) {
                            AdManager.getInstance().submitTmTaskList(_ctx);
                            AdManager.getInstance().checkTmTaskList(_ctx);
                        }
                    } catch (Exception e) {
                    }
                }

                // The user left before the end: the close is reported with false, and AdManager is
                // told the video did not load.
                @Override
                public void cancel() {
                    try {
                        _showRequested = false;
                        _shown = false;
                        _loaded = false;
                        _loading = false;
                        _module.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdClose(false);
                                _module.notifyServiceSubscribeHandler("onAppEnterForeground", "{}");
                                _module.notifyServiceSubscribeHandler("onAppShow", _appConfig.getLaunchInfo().toString());
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(false);
                                }
                            }
                        });
                        AdManager.getInstance().setVideoAdLoad(false);
                    } catch (Exception e) {
                    }
                }

                // Playback error. _loading is set to true so a new show() cannot start a parallel
                // chain while the fallback runs. A non-default ad shows the loading dialog and
                // tries the next config; a failing default ad ends with error code 1003 and all
                // four flags cleared.
                @Override
                public void error(String msg) {
                    try {
                        if (_viewDialog != null) {
                            _viewDialog.dismiss();
                        }
                        _loaded = false;
                        _loading = true;
                        LetoTrace.d(TAG, "load ad fail: " + msg);

                        if (_mgcAdBean != null && _mgcAdBean.finalAdFrom != RewardedVideoAd.LOADING_DEFAULT_AD) {
                            DialogUtil.showDialog(_ctx, "");
                            handleLoadFail();
                        } else {
                            _showRequested = false;
                            _shown = false;
                            _loading = false;
                            notifyAdError("1003", msg);
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }
        // The dialog opens only after the game acknowledges onAppHide: the callback posts to the
        // main handler, which closes the loading dialog and shows the video. The background event
        // with mode hang is sent first.
        _module.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _module.notifyServiceSubscribeHandler("onAppEnterBackground", "{\"mode\":\"hang\"}");
                _module.notifyServiceSubscribeHandler("onAppHide", "{}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.dismissDialog();
                                _viewDialog = AdDialog.showVideo(_ctx, _provider, _mgcAdBean, mConfirmDialogListener);
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdShown();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Resumes provider playback only after a show with a live bean; pause below uses the same
     * guard and pauses only while the provider is playing.
     */
    public void resume() {
        if (!_shown || _mgcAdBean == null) return;
        if (_provider != null) {
            _provider.startPlay();
        }
    }

    public void pause() {
        if (!_shown || _mgcAdBean == null) return;
        if (_provider != null && _provider.isPlaying()) {
            _provider.pausePlay();
        }
    }

    AdDialog.ConfirmDialogListener mConfirmDialogListener;

    /**
     * Builds tracking URLs for the current bean, so _mgcAdBean must already be set, and every
     * caller assigns it first. The origin is the config id or a fixed value (0 for default, 3 for
     * the fallback). The code field joins the Android ID and the current time in milliseconds, so
     * each call makes a new code.
     */
    private void setMgcReportUrl(int origin) {
        String channel = BaseAppUtil.getChannelID(_ctx);
        MgcAdDotRequestBean bean = new MgcAdDotRequestBean();
        bean.ad_app_id = _mgcAdBean.appId;
        bean.ad_posId = _mgcAdBean.posId;
        bean.pt = 5;
        bean.gameid = _appConfig != null ? _appConfig.getAppId() : "";
        bean.pack = _ctx.getPackageName();
        bean.gameagentid = channel;
        bean.origin = origin;
        bean.mobile = LoginManager.getUserId(_ctx);
        ThirdUser thirdUser = GameUtil.getThirdUserInfo(_ctx);
        if (thirdUser != null) {
            bean.guid = thirdUser.getGuid();
        }
        String androidID = DeviceInfo.getAndroidID(_ctx);
        bean.code = androidID + "_" + String.valueOf(System.currentTimeMillis());
        bean.macid = MacUtil.getMacAddress(_ctx);
        bean.androidid = androidID;
        bean.ua = DeviceInfo.getUserAgent(_ctx);
        bean.imei = DeviceInfo.getIMEI(_ctx);
        bean.device_id = DeviceInfo.getAndroidID(_ctx);
        bean.mac = MacUtil.getMacAddress(_ctx);
        bean.network = NetUtil.getNetworkType(_ctx);
        bean.userua = DeviceInfo.getUserAgent(_ctx);
        bean.local_ip = DeviceInfo.getIPAddress(_ctx);
        bean.ad_op = 1;

        try {
            // The same bean is serialized for both URLs, the expose report with ad_op 1 and the
            // click report with ad_op 2. The payload is JSON, then Base64, then URL-encoded into
            // the mgc query parameter.
            String _exposeReportUrl = SdkApi.getMgcAdShowDot() +
                    "?mgc=" +
                    URLEncoder.encode(Base64.encode(new Gson().toJson(bean).getBytes()), "utf-8");

            bean.ad_op = 2;

            String _clickReportUrl = SdkApi.getMgcAdClickDot() +
                    "?mgc=" +
                    URLEncoder.encode(Base64.encode(new Gson().toJson(bean).getBytes()), "utf-8");


            // Both URLs are stored only if both encodes succeed; an exception leaves the bean's
            // earlier values in place.
            _mgcAdBean.mgcExposeReportUrl = _exposeReportUrl;
            _mgcAdBean.mgcClickReportUrl = _clickReportUrl;
        } catch (Exception e) {
        }
    }

    /**
     * Loads a TM integral-wall task. Mode 1 sets LOADING_TM_INTEGRALWALL and any other mode the
     * mixed phase; loadVideoAd passes 1 for type 4 and 3 for type 5. The bean's finalAdFrom is set
     * to the mode number itself. The loaded-task report sends flag 0 on success and 1 on an empty
     * or failed reply, which also advances the chain.
     */
    private void loadTmDownloadAd(final AdConfig adConfig, final int type, final int skipVideoNum) {
        if (1 == type) {
            _loadingPhase = LOADING_TM_INTEGRALWALL;
        } else {
            _loadingPhase = LOADING_TM_INTEGRALWALL_MIX;
        }
        _provider.setAdUseType(_loadingPhase);
        _provider.setAdConfig(adConfig);
        LetoTrace.d(TAG, "load video ad: " + adConfig.getPlatform());

        AdManager.getInstance().loadTmDownloadAd(_ctx, new IAdCallback() {
            @Override
            public void onSuccess(List<MgcAdBean> data) {
                DialogUtil.dismissDialog();
                if (data != null && data.size() > 0) {
                    IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 0);
                    _mgcAdBean = data.get(0);
                    _loaded = true;
                    _loading = false;
                    _mgcAdBean.finalAdFrom = type;
                    _mgcAdBean.appId = adConfig.getApp_id();
                    _mgcAdBean.posId = adConfig.getVideo_pos_id();
                    setMgcReportUrl(adConfig.id);
                    // Unlike the video loaders, this path also sends the loaded event to the game
                    // before showIfNeeded.
                    _module.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdLoaded();
                            showIfNeeded();
                        }
                    });
                } else {
                    _loaded = false;
                    _shown = false;
                    IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 1);
                    handleLoadFail();
                }
            }

            @Override
            public void onFail(int code, String message) {
                LetoTrace.d(TAG, "load video fail: " + message);
                _loaded = false;
                _shown = false;
                IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 1);
                if (_viewDialog != null && _viewDialog.isShowing()) {
                    _viewDialog.dismiss();
                }
                if (_videoAd != null) {
                    _videoAd.destroy();
                    _videoAd = null;
                }
                handleLoadFail();
            }
        });
    }

    /**
     * Same flow for MGC task lists: mode 6 gives LOADING_MGC_INTEGRALWALL, other values the mixed
     * phase, and MgcClient.getActivityAdBean picks the bean from the returned list.
     */
    private void loadMgcIntegralDownloadAd(final AdConfig adConfig, final int type, final int skipVideoNum) {
        if (type == 6) {
            _loadingPhase = LOADING_MGC_INTEGRALWALL;
        } else {
            _loadingPhase = LOADING_MGC_INTEGRALWALL_MIX;
        }
        _provider.setAdUseType(_loadingPhase);
        _provider.setAdConfig(adConfig);
        LetoTrace.d(TAG, "loadMgcIntegralDownloadAd: " + adConfig.getPlatform());
        MgcClient.getMgcIntegralTaskList(_ctx, new IAdCallback() {
            @Override
            public void onSuccess(List<MgcAdBean> data) {
                DialogUtil.dismissDialog();
                if (data != null && data.size() > 0) {
                    IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 0);
                    _mgcAdBean = MgcClient.getActivityAdBean(_ctx, data);
                    _loaded = true;
                    _loading = false;
                    _mgcAdBean.finalAdFrom = type;
                    _mgcAdBean.appId = adConfig.getApp_id();
                    _mgcAdBean.posId = adConfig.getVideo_pos_id();
                    setMgcReportUrl(adConfig.id);
                    _module.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdLoaded();
                            showIfNeeded();
                        }
                    });
                } else {
                    _loaded = false;
                    _shown = false;
                    IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 1);
                    handleLoadFail();
                }
            }

            @Override
            public void onFail(int code, String message) {
                LetoTrace.d(TAG, "load video fail: " + message);
                _loaded = false;
                _shown = false;
                IntegralTaskReportManager.sendLoadedIntegralTask(_ctx, _appConfig.getClientKey(), _appConfig.getAppId(), type, null, adConfig.id, 1);
                handleLoadFail();
            }
        });
    }

    /**
     * Always posts to the main looper, even when already on it, so the next step runs after the
     * current callback returns. If nextVideoAdConfig returns false, loadVideoAd runs again with
     * _loading kept true; if it returns true, the chain drops to the default ad.
     */
    private void handleLoadFail() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setVideoAdLoad(false);
                if (!AdManager.getInstance().nextVideoAdConfig()) {
                    _loading = true;
                    loadVideoAd();
                } else {
                    _loadingAdCfg = null;
                    loadDefaultVideoAd();
                }
            }
        });
    }

    /**
     * Codes 112 and 64 are the ones set when the TM and integral activities start; code 80 leads
     * to the provider's installApkFile.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 112 || requestCode == 64) {
            onActivityResultOnTmSDK(requestCode, resultCode, data);
        } else if (requestCode == 80) {
            onActivityResultOnInstallApk(requestCode, resultCode, data);
        }
    }

    private void onActivityResultOnInstallApk(int requestCode, int resultCode, Intent data) {
        if (_provider != null) {
            _provider.installApkFile(_ctx);
        }
    }

    /**
     * Ends an activity-based show. Flags and the provider are reset first, and AdManager goes back
     * to the config index saved in loadVideoAd, so the next load starts from the same config. The
     * result, status, type and reward extras default to 0 when absent.
     */
    private void onActivityResultOnTmSDK(int requestCode, int resultCode, Intent data) {
        DialogUtil.dismissDialog();
        _showRequested = false;
        _loaded = false;
        _loading = false;
        _shown = false;
        if (_provider != null) {
            _provider.reset();
        }
        AdManager.getInstance().setVideoAdConfigIndex(_adConfigIndex);
        int result = 0;
        if (data != null) {
            result = data.getIntExtra("result", 0);
            int status = data.getIntExtra("status", 0);
            int adType = data.getIntExtra("type", 0);
            int reward = data.getIntExtra("reward", 0);
            // These five phases are the activity-based sources; for any other phase a non-null
            // result is ignored and no close event is sent.
            if (_loadingPhase == LOADING_TM_AD
                    || _loadingPhase == LOADING_TM_INTEGRALWALL
                    || _loadingPhase == LOADING_TM_INTEGRALWALL_MIX
                    || _loadingPhase == LOADING_MGC_INTEGRALWALL
                    || _loadingPhase == LOADING_MGC_INTEGRALWALL_MIX) {
                // A result of 1 takes the success path, where the game and host get a finished
                // close. The type extra then picks the reward: 2 may set the skip count and grant
                // the config's task coins, 3 reports completion and grants coins when reward is
                // positive, and 1 only reports completion.
                if (result == 1) {
                    LetoTrace.d(TAG, "integralwall task success.");
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdClose(true);
                            _module.notifyServiceSubscribeHandler("onAppEnterForeground", "{}");
                            _module.notifyServiceSubscribeHandler("onAppShow", _appConfig.getLaunchInfo().toString());
                            if (Leto.getInstance().getApiEventListener() != null) {
                                Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(true);
                            }
                        }
                    });

                    if (adType == 2) {
                        // Unless status is 3, the skip count from AdManager is persisted, and
                        // show() then answers that many calls without playing an ad.
                        if (status != 3) {
                            LoginControl.setSkipAdNum(AdManager.getInstance().getSkipVideoAdNum());
                        }
                        if (_loadingAdCfg != null) {
                            if (_loadingAdCfg.getTask_success_coins() > 0) {
                                addCoin(_loadingAdCfg.getTask_success_coins(), 0);
                            }
                        }
                    } else if (adType == 3) {
                        reportVideoPlayComplete(_loadingAdCfg.id, _loadingAdCfg.platform);
                        int rewardStatus = data.getIntExtra("rewardStatus", 0);
                        if (reward > 0) {
                            addCoin(_loadingAdCfg.getTask_success_coins(), rewardStatus);
                        }
                    } else if (adType == 1) {
                        reportVideoPlayComplete(_loadingAdCfg.id, _loadingAdCfg.platform);
                    }
                    AdManager.getInstance().setVideoAdLoad(true);
                    // Only the TM phases submit the task list; the MGC phases skip it.
                    if (_loadingPhase == LOADING_TM_AD
                            || _loadingPhase == LOADING_TM_INTEGRALWALL
                            || _loadingPhase == LOADING_TM_INTEGRALWALL_MIX) {
                        AdManager.getInstance().submitTmTaskList(_ctx);
                    }
                } else {
                    LetoTrace.d(TAG, "integralwall task fail ");
                    try {
                        _module.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdClose(false);
                                _module.notifyServiceSubscribeHandler("onAppEnterForeground", "{}");
                                _module.notifyServiceSubscribeHandler("onAppShow", _appConfig.getLaunchInfo().toString());
                                if (Leto.getInstance().getApiEventListener() != null) {
                                    Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(false);
                                }
                            }
                        });
                        AdManager.getInstance().setVideoAdLoad(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Without result data, the game and host are told the ad was not completed, and
            // AdManager is told the video did not load.
            try {
                _module.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdClose(false);
                        _module.notifyServiceSubscribeHandler("onAppEnterForeground", "{}");
                        _module.notifyServiceSubscribeHandler("onAppShow", _appConfig.getLaunchInfo().toString());
                        if (Leto.getInstance().getApiEventListener() != null) {
                            Leto.getInstance().getApiEventListener().onRewardedVideoAdClosed(false);
                        }
                    }
                });
                AdManager.getInstance().setVideoAdLoad(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Statuses 1, 2 and 3 choose download, install or open reward wording; any other value keeps
     * the generic message. The red-packet dialog shows the coin count passed in.
     */
    private void onCoinAdded(int coin, int finalStatus) {
        DialogUtil.dismissDialog();
        String message = "恭喜你获得奖励";
        switch (finalStatus) {
            case 1:
                message = "恭喜你获得下载奖励";
                break;
            case 2:
                message = "恭喜你获得安装奖励";
                break;
            case 3:
                message = "恭喜你获得打开奖励";
                break;
        }
        RedpacketRewardDialog dialog = new RedpacketRewardDialog(_ctx);
        dialog.setCoinNum(coin);
        dialog.setMessage(message);
        dialog.show();
    }

    private void onCoinAddFailed(String errMsg) {
        DialogUtil.dismissDialog();
        ToastUtil.s(_ctx, errMsg);
    }

    /**
     * Uses the host's mintage interface when third-party coins are enabled and one is registered;
     * otherwise it uses the MGC coin API.
     */
    private void addCoin(final int coin, final int finalStatus) {
        IMintage mintageInterfacer = Leto.getInstance().getThirdpartyMintage();
        if (MGCSharedModel.thirdpartyCoin && mintageInterfacer != null) {
            addThirdpartyCoin(coin, finalStatus);
        } else {
            LetoTrace.d("preAddCoin", "thirdpartyCoin unable");
            addMgcCoin(coin, finalStatus);
        }
    }

    /**
     * A coin-limit error code shows a limit dialog; any other failure, or a null body, shows the
     * failure toast.
     */
    private void addMgcCoin(final int coin, final int finalStatus) {
        MGCApiUtil.addCoin(_ctx, _appConfig.getAppId(), coin, "", 15, new HttpCallbackDecode<AddCoinResultBean>(_ctx, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                if (data != null) {
                    onCoinAdded(coin, finalStatus);
                } else {
                    onCoinAddFailed(_ctx.getString(MResource.getIdByName(_ctx, "R.string.leto_mgc_video_add_coin_failed")));
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                super.onFailure(error, msg);
                if (!TextUtils.isEmpty(error) && error.equalsIgnoreCase(LetoError.MGC_COIN_LIMIT)) {
                    DialogUtil.dismissDialog();
                    MGCDialogUtil.showCoinLimit(_ctx, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    onCoinAddFailed(_ctx.getString(MResource.getIdByName(_ctx, "R.string.leto_mgc_video_add_coin_failed")));
                }
            }
        });
    }

    /**
     * Rejects a missing interface or a non-positive coin count up front, with a failure toast.
     */
    private void addThirdpartyCoin(final int coin, final int finalStatus) {
        IMintage mintageInterfacer = Leto.getInstance().getThirdpartyMintage();
        if (mintageInterfacer == null || coin <= 0) {
            if (mintageInterfacer == null) {
                LetoTrace.d("addThirdpartyCoin", "fail: mintageInterfacer=null");
            }
            if (coin == 0) {
                LetoTrace.d("addThirdpartyCoin", "fail: coin=0");
            }
            onCoinAddFailed(_ctx.getString(MResource.getIdByName(_ctx, "R.string.leto_mgc_video_add_coin_failed")));
            return;
        }

        mintageInterfacer.requestMintage(_ctx, new MintageRequest(_ctx, 15, _appConfig.getAppId(), coin) {
            @Override
            public void notifyMintageResult(MintageResult mResult) {
                // Error code 0 counts as success, and the dialog then shows the coin amount from
                // the mintage result rather than the amount requested.
                if (mResult.getErrCode() == 0) {
                    onCoinAdded(mResult.getCoin(), finalStatus);
                } else {
                    LetoTrace.d("addThirdpartyCoin", "mintage callback error=" + mResult.getErrCode());
                    onCoinAddFailed(_ctx.getString(MResource.getIdByName(_ctx, "R.string.leto_mgc_video_add_coin_failed")));
                }
            }
        });
    }

    /**
     * Tells the host the video completed, then logs a play-finished event with the given origin
     * and the current video scene.
     */
    public void reportVideoPlayComplete(int origin, String platform) {
        if (Leto.getInstance().getLetoAdRewardListener() != null) {
            Leto.getInstance().getLetoAdRewardListener().onVideoAdComplete(platform, _appConfig.getAppId());
        }

        AdInfo adInfo = new AdInfo();
        adInfo.setAd_type(5);
        adInfo.setApp_id(_appConfig.getAppId());
        adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
        adInfo.setMobile(LoginManager.getMobile(_ctx));
        adInfo.setOrigin(origin);
        GameStatisticManager.statisticGameLog(_ctx, _appConfig.getAppId(), StatisticEvent.LETO_VIDEO_AD_PLAY_FINISHED.ordinal(), 0, _appConfig.getScene(), _appConfig.getClientKey(),
                0L, 0, "", _appConfig.getPackageType(), _appConfig.getMgcGameVersion(), new Gson().toJson(adInfo), false, 0, 0, 0, _appConfig.getCompact(), 0, 0, 0, "", _videoScene, null);
    }


    public int getAdId() {
        return _adId;
    }

    /**
     * Returns null after destroy().
     */
    public AdViewVideoProvider getProvider() {
        return _provider;
    }
}

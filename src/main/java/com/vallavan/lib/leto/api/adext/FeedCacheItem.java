/*
 * Preloads one native feed ad through the shared ad manager and, once it is handed out, sends the
 * request, impression and click reports for it. `load` picks the active feed config and starts an
 * SDK load, and the anonymous listener's `onAdLoaded`/`onFailed` callbacks then set the `_loaded`
 * or `_failed` flags. `acquire` must come after `load` has set `_loadingAdCfg`, because it reads
 * that config. It fills `_mgcAdBean` and builds the report URLs; only after that do the listener's
 * `onPresent`/`onClick` callbacks send reports, each at most once per item.
 */
package com.vallavan.lib.leto.api.adext;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.ad.AdDotManager;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseFeedAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdDotRequestBean;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.AdInfo;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.Base64;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MacUtil;
import com.pelnefen.game.base.util.NetUtil;

import java.net.URLEncoder;
import java.util.List;

public class FeedCacheItem {
    private static final int LOADING_NONE = 0;
    private static final int LOADING_API_AD = 1;
    private static final int LOADING_SDK_AD = 2;

    private Context _ctx;
    private BaseFeedAd _feedAd;
    private boolean _failed;
    private boolean _loaded;
    private int _loadingPhase;
    private String _loadingPlatform;
    private MgcAdBean _mgcAdBean;
    private AdConfig _loadingAdCfg;
    private AppConfig _appConfig;
    private boolean _sdkAdExposeDot = false;
    private boolean _sdkAdClickDot = false;
    private Point _renderSize;

    public FeedCacheItem(Context context) {
        _ctx = context;
    }

    public boolean isFailed() {
        return _failed;
    }

    /**
     * True only after the listener has seen a matching `onAdLoaded`; `onFailed` clears `_feedAd`,
     * so a failed item reports false here.
     */
    public boolean isLoaded() {
        return _feedAd != null && _loaded;
    }

    public BaseFeedAd getFeedAd() {
        return _feedAd;
    }

    public AdConfig getAdConfig() {
        return _loadingAdCfg;
    }

    /**
     * Compares exactly against the size stored by `load`, which the prefetcher passes in dp units,
     * so the argument must use the same unit and match in both dimensions.
     */
    public boolean sizeMatched(Point size) {
        return (_renderSize.x == size.x) && (_renderSize.y == size.y);
    }

    public void acquire(AppConfig appConfig) {

        this._appConfig = appConfig;

        // event report
        AdInfo adInfo = new AdInfo();
        adInfo.setAd_type(12);
        adInfo.setApp_id(_appConfig.getAppId());
        adInfo.setChannel_id(BaseAppUtil.getChannelID(_ctx));
        adInfo.setMobile(LoginManager.getMobile(_ctx));
        // The origin is the id of the config that `loadSDKFeedAd` stored, so this needs a prior
        // `load` that reached the SDK path.
        adInfo.setOrigin(_loadingAdCfg.id);
        GameStatisticManager.statisticGameLog(_ctx, this._appConfig.getAppId()
                , StatisticEvent.LETO_INGAMEAD_REQUEST.ordinal(), _appConfig.getScene(), this._appConfig.getClientKey()
                , 0L, 0, "", _appConfig.getPackageType(), this._appConfig.getMgcGameVersion()
                , new Gson().toJson(adInfo), _appConfig.getCompact(), 0 ,null);
        // event report

        if (_mgcAdBean == null)
            _mgcAdBean = new MgcAdBean();
        // Setting `finalAdFrom` to the SDK phase is what switches on the impression and click
        // reporting in the listener; before this, those callbacks do nothing.
        _mgcAdBean.finalAdFrom = LOADING_SDK_AD;
        _mgcAdBean.appId = _loadingAdCfg.app_id;
        _mgcAdBean.posId = _loadingAdCfg.feed_pos_id;
        _mgcAdBean.platform = _loadingAdCfg.platform;
        // Reads the `appId` and `posId` set just above, so it has to run after them.
        setMgcReportUrl(_loadingAdCfg.id);
    }

    public void load(Point renderSize) {
        Log.d("FeedPrefetcher", "start to load feed");
        _renderSize = renderSize;
        // Only a config of type 1 is loaded here; a null config or any other type marks the item
        // failed at once, and the prefetcher then never hands it out.
        AdConfig adCfg = AdManager.getInstance().getActiveFeedAdConfig(true);
        if (adCfg != null) {
            if (adCfg.type == 1)
                loadSDKFeedAd(adCfg);
            else {
                Log.d("FeedPrefetcher", "no available config, failed to load");
                _failed = true;
            }
        } else {
            Log.d("FeedPrefetcher", "no config, failed to load");
            _failed = true;
        }
    }

    private void loadSDKFeedAd(final AdConfig adCfg) {
        try {
            // Phase and platform are recorded before the SDK ad is created, so that a callback
            // arriving during `load()` already matches them in the listener's guard.
            _loadingPhase = LOADING_SDK_AD;
            _loadingPlatform = adCfg.getPlatform();
            _loadingAdCfg = adCfg;

            // The render size is written into the shared config object so that the SDK ad is
            // created at the cached size.
            adCfg.setMgcWidth(_renderSize.x);
            adCfg.setMgcHeight(_renderSize.y);

            _feedAd = AdManager.getInstance().getFeedAd(_ctx, adCfg, null
                    , 1, _adListener);
            // A null ad or a thrown error only resets the phase, so any later callback for this
            // platform is ignored.
            if (_feedAd != null)
                _feedAd.load();
            else
                _loadingPhase = LOADING_NONE;
        } catch (Throwable e) {
            _loadingPhase = LOADING_NONE;
        }
    }

    private IAdListener _adListener = new IAdListener() {
        @Override
        public void onClick(String platform) {
            // Clicks before `acquire` (while the ad is only cached) are not reported, and
            // `_sdkAdClickDot` limits reporting to the first click.
            if (_mgcAdBean != null && _mgcAdBean.finalAdFrom == LOADING_SDK_AD) {
                if (_sdkAdClickDot)
                    return;

                ///发送点击事件
                if (_mgcAdBean != null && _mgcAdBean.clickReportUrls != null && _mgcAdBean.clickReportUrls.size() > 0) {
                    // Each third-party click URL is sent first, then the URL built by
                    // `setMgcReportUrl`.
                    for (int i = 0; i < _mgcAdBean.clickReportUrls.size(); i++) {
                        AdDotManager.showDot(_mgcAdBean.clickReportUrls.get(i), null);
                    }
                }

                if (_mgcAdBean != null && !TextUtils.isEmpty(_mgcAdBean.mgcClickReportUrl)) {
                    AdDotManager.showDot(_mgcAdBean.mgcClickReportUrl, null);
                }

                _sdkAdClickDot = true;
            }
        }

        @Override
        public void onPresent(String platform) {
            if (_mgcAdBean != null && _mgcAdBean.finalAdFrom == LOADING_SDK_AD) {
                if (_sdkAdExposeDot)
                    return;

                ///第一发展示事件
                if (_mgcAdBean != null && _mgcAdBean.exposeReportUrls != null && _mgcAdBean.exposeReportUrls.size() > 0) {
                    // Only the list stored under the key "0" is sent on the first impression;
                    // other keys in the map are not read here.
                    List<String> tmpList = _mgcAdBean.exposeReportUrls.get("0");
                    if (tmpList != null && tmpList.size() > 0) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            AdDotManager.showDot(tmpList.get(i), null);
                        }
                    }
                }

                if (_mgcAdBean != null && !TextUtils.isEmpty(_mgcAdBean.mgcExposeReportUrl)) {
                    AdDotManager.showDot(_mgcAdBean.mgcExposeReportUrl, null);
                }

                _sdkAdExposeDot = true;
            }
        }

        @Override
        public void onDismissed(String platform) {
        }

        @Override
        public void onStimulateSuccess(String platform) {
        }

        @Override
        public void onFailed(String platform, String msg) {
            // Callbacks are ignored unless this item is still loading through the SDK on the same
            // platform. Once a result has set the phase back to none, a later failure cannot undo
            // a load.
            if (_loadingPhase != LOADING_SDK_AD || !_loadingPlatform.equals(platform))
                return;

            _feedAd = null;
            _loadingPhase = LOADING_NONE;
            _failed = true;
            Log.d("FeedPrefetcher", "feed load failed");
        }

        @Override
        public void onAdLoaded(String platform, int adNum) {
            if (_loadingPhase != LOADING_SDK_AD || !_loadingPlatform.equals(platform))
                return;

            _loadingPhase = LOADING_NONE;
            _loaded = true;
            Log.d("FeedPrefetcher", "feed loaded");
        }
    };

    /**
     * Builds one request bean and serializes it twice: first with `ad_op` 1 for the impression
     * URL, then with `ad_op` 2 for the click URL. The order matters because the same bean is
     * changed in between. Each payload is the bean's JSON, Base64-encoded, URL-encoded as UTF-8
     * and appended as the `mgc` query parameter. Any exception leaves both URL fields unset, and
     * the listener's empty-string checks then skip them.
     */
    private void setMgcReportUrl(int origin) {
        try {
            String channel = BaseAppUtil.getChannelID(_ctx);
            MgcAdDotRequestBean mgcAdDotRequestBean = new MgcAdDotRequestBean();
            mgcAdDotRequestBean.ad_app_id = _mgcAdBean.appId;
            mgcAdDotRequestBean.ad_posId = _mgcAdBean.posId;
            // 12 is the same ad type that `acquire` reports in its request event.
            mgcAdDotRequestBean.pt = 12;
            mgcAdDotRequestBean.gameid = _appConfig != null ? _appConfig.getAppId() : "";
            mgcAdDotRequestBean.pack = _ctx.getPackageName();
            mgcAdDotRequestBean.gameagentid = channel;

            mgcAdDotRequestBean.origin = origin;

            mgcAdDotRequestBean.mobile = LoginManager.getUserId(_ctx);
            ThirdUser thirdUser = GameUtil.getThirdUserInfo(_ctx);
            if (thirdUser != null) {
                mgcAdDotRequestBean.guid = thirdUser.getGuid();
            }
            String androidid = DeviceInfo.getAndroidID(_ctx);
            // Joining the current millisecond time to the Android ID gives each report a code that
            // changes with every `acquire`.
            mgcAdDotRequestBean.code = androidid + "_" + System.currentTimeMillis();
            String macid = MacUtil.getMacAddress(_ctx);
            mgcAdDotRequestBean.macid = macid;

            mgcAdDotRequestBean.androidid = androidid;
            mgcAdDotRequestBean.ua = DeviceInfo.getUserAgent(_ctx);
            mgcAdDotRequestBean.imei = DeviceInfo.getIMEI(_ctx);
            mgcAdDotRequestBean.device_id = DeviceInfo.getAndroidID(_ctx);

            mgcAdDotRequestBean.mac = MacUtil.getMacAddress(_ctx);
            mgcAdDotRequestBean.network = NetUtil.getNetworkType(_ctx);
            mgcAdDotRequestBean.userua = DeviceInfo.getUserAgent(_ctx);
            mgcAdDotRequestBean.local_ip = DeviceInfo.getIPAddress(_ctx);

            mgcAdDotRequestBean.ad_op = 1;

            String showDot = SdkApi.getMgcAdShowDot() + "?mgc=" + URLEncoder.encode(Base64.encode(new Gson().toJson(mgcAdDotRequestBean).getBytes()), "utf-8");
            mgcAdDotRequestBean.ad_op = 2;
            String clickDot = SdkApi.getMgcAdClickDot() + "?mgc=" + URLEncoder.encode(Base64.encode(new Gson().toJson(mgcAdDotRequestBean).getBytes()), "utf-8");

            _mgcAdBean.mgcExposeReportUrl = showDot;
            _mgcAdBean.mgcClickReportUrl = clickDot;

        } catch (Exception e) {
        }
    }
}

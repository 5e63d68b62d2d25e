/*
 * Keeps one shared ad controller for the app. On construction it checks by reflection which ad
 * platform modules are present and records their class names. It then asks MgcNewClient for the ad
 * policy, stores it through AdControl and turns it into AdConfig objects. For each slot (banner,
 * interstitial, splash, video, feed) it chooses a strategy by walking a saved cursor over the
 * policy's strategy list, applying show quotas and hour windows. It then builds that platform's ad
 * object through a reflected constructor. init(Context) must run before getInstance(); selection
 * returns null until a policy has loaded; next*AdConfig moves past a failed strategy and
 * set*AdLoad spends its quota.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.pelnefen.game.base.ad.bean.AdClassMapping;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdNewPolicy;
import com.pelnefen.game.base.ad.net.IAdCallback;
import com.pelnefen.game.base.ad.net.MgcNewClient;
import com.pelnefen.game.base.db.AdControl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in public fields of one instance. Code outside this class can therefore read or
 * replace the cursors, the policy and the support map without going through the methods below.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Set only by init(Context), and only while it is still null. A second init call with another
     * Context keeps the first instance and the first Context.
     */
    public static AdManager mInstance;
    /**
     * Kept from the first construction and reused for AdControl, for the policy request and for
     * building platform managers once a policy arrives. It is held for the life of the singleton.
     */
    public Context mContext;
    /**
     * One config per platform manager that initAdManager(Context) has built, except the tm family.
     * It is cleared before each rebuild so repeated policy loads do not stack entries. onResume
     * and onPause walk this list to reach each platform manager.
     */
    public List<AdConfig> mAdConfigs;
    /**
     * Becomes true when the success callback runs, even if it delivered a null or rejected policy.
     * It is never set back to false in this class. A failed request leaves it unchanged, so
     * checkConfig will try again.
     */
    public boolean initSuccess;

    /**
     * Each of these five cursors is the index in the strategy list where the next search for that
     * slot starts. It starts at 0 and is -1 after a search found nothing, which makes the next
     * search restart at 0. next*AdConfig moves it forward and reset* sets it back to 0.
     */
    public int videoAdConfigIndex = 0;
    public int bannerAdConfigIndex = 0;
    public int interstitialAdConfigIndex = 0;
    public int splashAdConfigIndex = 0;
    public int feedAdConfigIndex = 0;
    /**
     * Current policy. It is null until a load succeeds or a stored one is restored after a
     * failure. The selection methods return null while it is null. The next*, set*AdLoad,
     * setVideoAdConfigIndex and getActiveAdPolicy methods read it without a null check, so they
     * must only run after it is set.
     */
    public MgcAdNewPolicy mAdNewPolicy;
    public int mAdStrategy;


    /**
     * Class name every tm reflection call below goes through. isExist(AD_TM_CLASS) gates the load
     * methods and supportTm.
     */
    public String AD_TM_CLASS = "com.pelnefen.game.ad.tm.TmADManager";

    public int getmAdStrategy() {
        return mAdStrategy;
    }

    public void setmAdStrategy(int mAdStrategy) {
        this.mAdStrategy = mAdStrategy;
    }

    /**
     * Maps a platform key to the class names of its manager and ad objects. Lookups use the
     * strategy name exactly as given, so a name differing only in case misses here, even though
     * the tm checks below compare names ignoring case.
     */
    public HashMap<String, AdClassMapping> mAdSupportList = new HashMap<>();

    /**
     * Creates the singleton on the first call only. The constructor also starts registration and
     * the policy load, so calling this once early lets the config arrive before ads are requested.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new AdManager(context);
        }
    }

    /**
     * The list and the flag are set before init() runs, because init() queues a policy load whose
     * callbacks clear mAdConfigs and set initSuccess.
     */
    public AdManager(Context context) {
        mAdConfigs = new ArrayList<AdConfig>();
        initSuccess = false;
        mContext = context;
        init();
    }

    @Keep
    public static AdManager getInstance() {
        if (mInstance == null) {
            LetoTrace.e(TAG, "广告SDK未初始化。。。");
        }
        return mInstance;
    }


    /**
     * AdControl is set up first because loadNewAdConfig reads the stored pull time and configs
     * through it and writes new ones back.
     */
    public void init() {
        AdControl.init(mContext);

        // Each block registers a platform only if its manager class can be loaded. A platform
        // whose manager is absent has no key, so every lookup for it returns null. Slots a block
        // does not set keep AdClassMapping's default. getSplashAD and getFeedAd check that slot
        // for an empty name; getBannerAd, getVideoAd and getInterstitialAD pass it straight to
        // Class.forName.
        if (isExist("com.pelnefen.game.ad.xiaomi.XiaoMiADManager")){
            AdClassMapping xiaomiADClassMapping = new AdClassMapping();
            xiaomiADClassMapping.setManager("com.pelnefen.game.ad.xiaomi.XiaoMiADManager");
            xiaomiADClassMapping.setBanner("com.pelnefen.game.ad.xiaomi.XiaoMiBannerAD");
            xiaomiADClassMapping.setSplash("com.pelnefen.game.ad.xiaomi.XiaoMiSplashAD");
            xiaomiADClassMapping.setVideo("com.pelnefen.game.ad.xiaomi.XiaoMiVideoAD");
            xiaomiADClassMapping.setInterstitial("com.pelnefen.game.ad.xiaomi.XiaoMiInterstitialAD");
            mAdSupportList.put("xiaomi", xiaomiADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.oppo.OppoADManager")){
            AdClassMapping oppoADClassMapping = new AdClassMapping();
            oppoADClassMapping.setManager("com.pelnefen.game.ad.oppo.OppoADManager");
            oppoADClassMapping.setBanner("com.pelnefen.game.ad.oppo.OppoBannerAD");
            oppoADClassMapping.setSplash("com.pelnefen.game.ad.oppo.OppoSplashAD");
            oppoADClassMapping.setInterstitial("com.pelnefen.game.ad.oppo.OppoInterstitialAD");
            oppoADClassMapping.setVideo("com.pelnefen.game.ad.oppo.OppoVideoAD");
            mAdSupportList.put("oppo", oppoADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.vivo.VivoADManager")){
            AdClassMapping vivoADClassMapping = new AdClassMapping();
            vivoADClassMapping.setManager("com.pelnefen.game.ad.vivo.VivoADManager");
            vivoADClassMapping.setBanner("com.pelnefen.game.ad.vivo.VivoBannerAD");
            vivoADClassMapping.setSplash("com.pelnefen.game.ad.vivo.VivoSplashAD");
            vivoADClassMapping.setInterstitial("com.pelnefen.game.ad.vivo.VivoInterstitialAD");
            mAdSupportList.put("vivo", vivoADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.baidu.BaiduADManager")){
            AdClassMapping baiduADClassMapping = new AdClassMapping();
            baiduADClassMapping.setManager("com.pelnefen.game.ad.baidu.BaiduADManager");
            baiduADClassMapping.setBanner("com.pelnefen.game.ad.baidu.BaiduBannerAD");
            baiduADClassMapping.setVideo("com.pelnefen.game.ad.baidu.BaiduVideoAD");
            baiduADClassMapping.setSplash("com.pelnefen.game.ad.baidu.BaiduSplashAD");
            baiduADClassMapping.setInterstitial("com.pelnefen.game.ad.baidu.BaiduInterstitialAD");
            mAdSupportList.put("baidu", baiduADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.toutiao.ToutiaoADManager")){
            AdClassMapping toutiaoADClassMapping = new AdClassMapping();
            toutiaoADClassMapping.setManager("com.pelnefen.game.ad.toutiao.ToutiaoADManager");
            toutiaoADClassMapping.setBanner("com.pelnefen.game.ad.toutiao.ToutiaoBannerAD");
            toutiaoADClassMapping.setSplash("com.pelnefen.game.ad.toutiao.ToutiaoSplashAD");
            toutiaoADClassMapping.setVideo("com.pelnefen.game.ad.toutiao.ToutiaoVideoAD");
            toutiaoADClassMapping.setInterstitial("com.pelnefen.game.ad.toutiao.ToutiaoInterstitialAD");
            toutiaoADClassMapping.setFeed("com.pelnefen.game.ad.toutiao.ToutiaoFeedAD");
            mAdSupportList.put("toutiao", toutiaoADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.gdt.GDTADManager")){
            AdClassMapping gdtADClassMapping = new AdClassMapping();
            gdtADClassMapping.setManager("com.pelnefen.game.ad.gdt.GDTADManager");
            gdtADClassMapping.setBanner("com.pelnefen.game.ad.gdt.GDTBannerAD");
            gdtADClassMapping.setSplash("com.pelnefen.game.ad.gdt.GDTSplashAD");
            gdtADClassMapping.setVideo("com.pelnefen.game.ad.gdt.GDTVideoAD");
            gdtADClassMapping.setInterstitial("com.pelnefen.game.ad.gdt.GDTInterstitialAD");
            mAdSupportList.put("gdt", gdtADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.inmobi.InmobiADManager")){
            AdClassMapping inmobiADClassMapping = new AdClassMapping();
            inmobiADClassMapping.setManager("com.pelnefen.game.ad.inmobi.InmobiADManager");
            inmobiADClassMapping.setBanner("com.pelnefen.game.ad.inmobi.InmobiBannerAD");
            inmobiADClassMapping.setSplash("com.pelnefen.game.ad.inmobi.InmobiSplashAD");
            inmobiADClassMapping.setVideo("com.pelnefen.game.ad.inmobi.InmobiVideoAD");
            inmobiADClassMapping.setInterstitial("com.pelnefen.game.ad.inmobi.InmobiInterstitialAD");
            mAdSupportList.put("inmobi", inmobiADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.applovin.AppLovinADManager")){
            AdClassMapping applovinADClassMapping = new AdClassMapping();
            applovinADClassMapping.setManager("com.pelnefen.game.ad.applovin.AppLovinADManager");
            applovinADClassMapping.setBanner("com.pelnefen.game.ad.applovin.ApplovinBannerAD");
            applovinADClassMapping.setSplash("com.pelnefen.game.ad.applovin.ApplovinSplashAD");
            applovinADClassMapping.setVideo("com.pelnefen.game.ad.applovin.ApplovinVideoAD");
            applovinADClassMapping.setInterstitial("com.pelnefen.game.ad.applovin.ApplovinInterstitialAD");
            mAdSupportList.put("applovin", applovinADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.muzhiwan.MzwADManager")){
            AdClassMapping muzhiwanADClassMapping = new AdClassMapping();
            muzhiwanADClassMapping.setManager("com.pelnefen.game.ad.muzhiwan.MzwADManager");
            muzhiwanADClassMapping.setVideo("com.pelnefen.game.ad.muzhiwan.MzwVideoAD");
            mAdSupportList.put("muzhiwan", muzhiwanADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.lenovo.LenovoADManager")){
            AdClassMapping lenovoADClassMapping = new AdClassMapping();
            lenovoADClassMapping.setManager("com.pelnefen.game.ad.lenovo.LenovoADManager");
            lenovoADClassMapping.setBanner("com.pelnefen.game.ad.lenovo.LenovoBannerAD");
            lenovoADClassMapping.setInterstitial("com.pelnefen.game.ad.lenovo.LenovoInterstitialAD");
            lenovoADClassMapping.setSplash("com.pelnefen.game.ad.lenovo.LenovoSplashAD");
            lenovoADClassMapping.setVideo("com.pelnefen.game.ad.lenovo.LenovoVideoAD");
            mAdSupportList.put("lenovo", lenovoADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.admob.AdmobADManager")){
            AdClassMapping admobADClassMapping = new AdClassMapping();
            admobADClassMapping.setManager("com.pelnefen.game.ad.admob.AdmobADManager");
            admobADClassMapping.setBanner("com.pelnefen.game.ad.admob.AdmobBannerAD");
            admobADClassMapping.setInterstitial("com.pelnefen.game.ad.admob.AdmobInterstitialAD");
            admobADClassMapping.setVideo("com.pelnefen.game.ad.admob.AdmobVideoAD");
            mAdSupportList.put("admob", admobADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.ironsource.IronSourceADManager")){
            AdClassMapping ironSourceADClassMapping = new AdClassMapping();
            ironSourceADClassMapping.setManager("com.pelnefen.game.ad.ironsource.IronSourceADManager");
            ironSourceADClassMapping.setBanner("com.pelnefen.game.ad.ironsource.IronSourceBannerAD");
            ironSourceADClassMapping.setInterstitial("com.pelnefen.game.ad.ironsource.IronSourceInterstitialAD");
            ironSourceADClassMapping.setVideo("com.pelnefen.game.ad.ironsource.IronSourceVideoAD");
            mAdSupportList.put("ironsource", ironSourceADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.unity.UnityADManager")){
            AdClassMapping unityADClassMapping = new AdClassMapping();
            unityADClassMapping.setManager("com.pelnefen.game.ad.unity.UnityADManager");
            unityADClassMapping.setBanner("com.pelnefen.game.ad.unity.UnityBannerAD");
            unityADClassMapping.setInterstitial("com.pelnefen.game.ad.unity.UnityInterstitialAD");
            unityADClassMapping.setVideo("com.pelnefen.game.ad.unity.UnityVideoAD");
            mAdSupportList.put("unity", unityADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.mopub.MopubADManager")){
            AdClassMapping mopubADClassMapping = new AdClassMapping();
            mopubADClassMapping.setManager("com.pelnefen.game.ad.mopub.MopubADManager");
            mopubADClassMapping.setBanner("com.pelnefen.game.ad.mopub.MopubBannerAD");
            mopubADClassMapping.setInterstitial("com.pelnefen.game.ad.mopub.MopubInterstitialAD");
            mopubADClassMapping.setVideo("com.pelnefen.game.ad.mopub.MopubVideoAD");
            mAdSupportList.put("mopub", mopubADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.reaper.ReaperADManager")){
            AdClassMapping reaperADClassMapping = new AdClassMapping();
            reaperADClassMapping.setManager("com.pelnefen.game.ad.reaper.ReaperADManager");
            reaperADClassMapping.setBanner("com.pelnefen.game.ad.reaper.ReaperBannerAD");
            reaperADClassMapping.setVideo("com.pelnefen.game.ad.reaper.ReaperVideoAD");
            mAdSupportList.put("reaper", reaperADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.fengfei.FengfeiADManager")) {
            AdClassMapping fengfeiADClassMapping = new AdClassMapping();
            fengfeiADClassMapping.setManager("com.pelnefen.game.ad.fengfei.FengfeiADManager");
            fengfeiADClassMapping.setInterstitial("com.pelnefen.game.ad.fengfei.FengfeiInterstitialAD");
            fengfeiADClassMapping.setBanner("com.pelnefen.game.ad.fengfei.FengfeiBannerAD");
            fengfeiADClassMapping.setVideo("com.pelnefen.game.ad.fengfei.FengfeiVideoAD");
            mAdSupportList.put("fengfei", fengfeiADClassMapping);
        }
        if (isExist("com.pelnefen.game.ad.juliang.JuliangADManager")) {
            AdClassMapping juliangADClassMapping = new AdClassMapping();
            juliangADClassMapping.setManager("com.pelnefen.game.ad.juliang.JuliangADManager");
            juliangADClassMapping.setBanner("com.pelnefen.game.ad.juliang.JuliangBannerAD");
            juliangADClassMapping.setSplash("com.pelnefen.game.ad.juliang.JuliangSplashAD");
            juliangADClassMapping.setVideo("com.pelnefen.game.ad.juliang.JuliangVideoAD");
            mAdSupportList.put("juliang", juliangADClassMapping);
        }

        // Three keys point at the same manager class with no ad slots set. They let policy entries
        // named "tm", "integralwall" or "integralwallmix" pass the support check.
        // initAdManager(Context) then builds that shared manager only once.
        if (isExist("com.pelnefen.game.ad.tm.TmADManager")){
            AdClassMapping tmADClassMapping = new AdClassMapping();
            tmADClassMapping.setManager("com.pelnefen.game.ad.tm.TmADManager");
            mAdSupportList.put("tm", tmADClassMapping);

            AdClassMapping tmADEmptyClassMapping = new AdClassMapping();
            tmADEmptyClassMapping.setManager("com.pelnefen.game.ad.tm.TmADManager");
            mAdSupportList.put("integralwall", tmADEmptyClassMapping);

            AdClassMapping tmADMixClassMapping = new AdClassMapping();
            tmADMixClassMapping.setManager("com.pelnefen.game.ad.tm.TmADManager");
            mAdSupportList.put("integralwallmix", tmADMixClassMapping);

        }

        if (isExist("com.pelnefen.game.ad.maplehaze.MaplehazeADManager")){
            AdClassMapping maplehazeADClassMapping = new AdClassMapping();
            maplehazeADClassMapping.setManager("com.pelnefen.game.ad.maplehaze.MaplehazeADManager");
            maplehazeADClassMapping.setBanner("com.pelnefen.game.ad.maplehaze.MaplehazeBannerAD");
            maplehazeADClassMapping.setVideo("com.pelnefen.game.ad.maplehaze.MaplehazeRewardVideoAD");
            maplehazeADClassMapping.setSplash("com.pelnefen.game.ad.maplehaze.MaplehazeSplashAD");
            maplehazeADClassMapping.setInterstitial("com.pelnefen.game.ad.maplehaze.MaplehazeInterstitialAD");
            mAdSupportList.put("maplehaze", maplehazeADClassMapping);
        }

        // Handler's constructor needs a Looper. A thread without one gets one here so the next
        // line does not throw.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // The load is posted, not called directly. On the main thread this means the request
        // starts after the current message, once the constructor and init(Context) have returned
        // and mInstance is assigned.
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadNewAdConfig();
            }
        });
    }

    /**
     * Calls loadNewAdConfig again while no success has been recorded. It then returns the flag as
     * it stands at that moment, so a result delivered later only shows up on a later call.
     */
    public boolean checkConfig() {
        if (!initSuccess) {
            loadNewAdConfig();
        }


        return initSuccess;
    }

    /**
     * Reads the policy's adstrategy as an integer and accepts it only below 5. For example "3"
     * gives true and "5" gives false. A rejected policy leaves the current mAdNewPolicy and
     * managers as they were.
     */
    private boolean isNewPolicyValid(MgcAdNewPolicy mgcAdNewPolicy) {
        if (Integer.parseInt(mgcAdNewPolicy.getAdstrategy()) < 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the policy and chooses which copy to use. The server copy is taken unless it
     * matches what was stored earlier the same day, in which case the stored active copy (with its
     * spent quotas) is kept. Either way the platform managers are rebuilt on the main thread. On
     * failure the stored active copy is restored if there is one.
     */
    public void loadNewAdConfig() {

        MgcNewClient.getNewAdConfig(mContext, new MgcNewClient.CallBack() {
            @Override
            public void onSuccess(MgcAdNewPolicy mgcAdNewPolicy) {
                // A null or rejected policy changes nothing. The flag at the end of this method is
                // still set to true.
                if (mgcAdNewPolicy != null) {
                    if (isNewPolicyValid(mgcAdNewPolicy)) {
                        // The new policy is turned into JSON so it can be compared as text with
                        // the raw copy AdControl saved earlier.
                        String newAdPolicyInfo = new Gson().toJson(mgcAdNewPolicy);
                        // Two copies are stored. getAdConfig holds the policy as last received
                        // from the server. getActiveAdConfig holds the working copy whose
                        // first_show_num counters set*AdLoad decrements.
                        long pullTime = AdControl.getPullTime();
                        String currentPolicyInfo = AdControl.getAdConfig();
                        String activePolicyInfo = AdControl.getActiveAdConfig();
                        long currentDatetime = System.currentTimeMillis();
                        boolean skipAdPolicy = false;
                        // A pull time of 0 means none is stored, and then the same-day test is not
                        // made and the policy is always reset.
                        if (pullTime != 0) {
                            skipAdPolicy = TimeUtil.isSameDay(currentDatetime + "", pullTime + "");
                        }
                        // The stored active copy is kept only if all of these hold: a pull time
                        // exists, both stored copies are non-empty, the new JSON equals the stored
                        // raw JSON ignoring case, and the pull was today. Example: the same policy
                        // arrives twice today, so the counters spent this morning stay spent. If
                        // the server changes anything or the day changes, the else branch resets
                        // both copies and the counters come back.
                        if (pullTime != 0 && !TextUtils.isEmpty(currentPolicyInfo) && !TextUtils.isEmpty(activePolicyInfo) && !TextUtils.isEmpty(newAdPolicyInfo) && newAdPolicyInfo.equalsIgnoreCase(currentPolicyInfo) && skipAdPolicy) {
                            try {
                                // The working copy comes from the stored active JSON, not from the
                                // server object, so first_show_num values already spent today
                                // carry over.
                                mAdNewPolicy = new Gson().fromJson(activePolicyInfo, new TypeToken<MgcAdNewPolicy>() {
                                }.getType());
                                LetoTrace.d("RewardedVideoAdModule", "skip ad policy.");
                            } catch (Throwable t) {
                                mAdNewPolicy = mgcAdNewPolicy;
                                AdControl.saveAdConfig(new Gson().toJson(mgcAdNewPolicy));
                                AdControl.saveActiveAdConfig(new Gson().toJson(mgcAdNewPolicy));
                                LetoTrace.d("RewardedVideoAdModule", "The old policy exception. reset ad policy.");
                            }
                            LetoTrace.d("RewardedVideoAdModule", "skip ad policy.");
                        } else {
                            // Both copies are overwritten with the same JSON. This restarts the
                            // active counters from the server's values.
                            AdControl.saveAdConfig(new Gson().toJson(mgcAdNewPolicy));
                            AdControl.saveActiveAdConfig(new Gson().toJson(mgcAdNewPolicy));
                            mAdNewPolicy = mgcAdNewPolicy;
                            LetoTrace.d("RewardedVideoAdModule", "reset ad policy.");
                        }
                        LetoTrace.d("RewardedVideoAdModule", "AdNewPolicy =  " + new Gson().toJson(mAdNewPolicy));
                        // Cleared before the main-thread rebuild so it holds only the platforms of
                        // the policy now in use.
                        mAdConfigs.clear();
                        // Managers are built on the main looper whatever thread the callback runs
                        // on. initAdManager(Context) reads mAdNewPolicy, which was assigned above
                        // before this post.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initAdManager(mContext);
                                // The preloader is created only on this success path; the failure
                                // fallback below does not create it.
                                AdPreloader.getInstance(mContext);
                            }
                        });
                    }
                }
                // Set once the callback runs, even when the policy was null or rejected and
                // nothing was loaded.
                initSuccess = true;

            }

            @Override
            public void onFail(String code, String msg) {
                LetoTrace.e(TAG, "get Ad config fail");
                // Falls back to the last saved working copy. With none saved, mAdNewPolicy stays
                // as it was and no managers are rebuilt.
                String activePolicyInfo = AdControl.getActiveAdConfig();
                if (!TextUtils.isEmpty(activePolicyInfo)) {
                    try {
                        mAdNewPolicy = new Gson().fromJson(activePolicyInfo, new TypeToken<MgcAdNewPolicy>() {
                        }.getType());
                        LetoTrace.d("RewardedVideoAdModule", "skip ad policy.");
                        // The same clear-then-rebuild order as the success path. A parse failure
                        // in the fallback leaves mAdConfigs untouched because the exception is
                        // thrown before this line.
                        mAdConfigs.clear();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initAdManager(mContext);
                            }
                        });
                    } catch (Throwable t) {
                        LetoTrace.e(TAG, "The Ad config null");
                        LetoTrace.d(TAG, "The old policy exception. reset ad policy.");
                    }
                }
            }
        });
        // Logged as soon as getNewAdConfig returns. This does not show whether either callback has
        // run yet.
        LetoTrace.d(TAG, "load end....");
    }

    /**
     * Same search with the hour-limited join types allowed.
     */
    public AdConfig getActiveVideoAdConfig() {
        return getActiveVideoAdConfig(false);
    }

    /**
     * Returns the config of the first acceptable strategy for rewarded video (ads type 5),
     * starting at videoAdConfigIndex. It saves the index it used so later calls resume there. A
     * strategy is acceptable when it passes the support and join-type filters, its first type-5
     * entry has quota left, and one of that entry's hour windows (if any) holds the current hour.
     * With nothing acceptable the cursor becomes -1 and null is returned.
     */
    public AdConfig getActiveVideoAdConfig(boolean checkTime) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;
        int index = 0;
        // A saved cursor past the end, for example 5 on a list of 3 after the policy shrank, is
        // treated like -1 and the search starts at 0.
        if (this.videoAdConfigIndex != -1 && this.videoAdConfigIndex < adStragtegies.size()) {
            index = this.videoAdConfigIndex;
        }
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);
            String name = adStragtegy.getName();
            // For join types 1, 3, 4 and 5 the platform must be registered in mAdSupportList;
            // other join types pass without a registered manager. Example: a strategy named "x"
            // with join type 3 and no "x" key is skipped; the same entry with join type 2 is kept.
            if ((adStragtegy.getJointype() == 1 || adStragtegy.getJointype() == 3 || adStragtegy.getJointype() == 4|| adStragtegy.getJointype() == 5)
                    && mAdSupportList != null
                    && (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name))
                    ){
                continue;
            }
            // With checkTime set, join types 4 to 7 are skipped whatever their platform.
            if (checkTime && (adStragtegy.getJointype() == 4 || adStragtegy.getJointype() == 5 || adStragtegy.getJointype() == 6 || adStragtegy.getJointype() == 7)) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            // A strategy with no ads list cannot supply a video slot, so the search moves to the
            // next strategy.
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                // Only type 5 entries count as video here. The horizontal video type is not
                // searched, so a strategy with only type 11 entries is never chosen.
                if (ads1.getType() != 5) {
                    continue;
                }
                // A used-up quota on the first type-5 entry rejects the whole strategy. Later
                // type-5 entries in the same strategy are not tried.
                if (ads1.getFirst_show_num() ==0) {
                    break;
                }
                // An empty window array means no hour limit, and the entry is accepted at the
                // lines below.
                int[][] firstTime = ads1.getFirst_show_time();
                if (firstTime.length > 0) {
                    // the current hour must fall into one of the configured ranges, otherwise try the next ad
                    for (int[] showTime : firstTime) {
                        // A one-element window is open from that hour to the end of the day.
                        // Example: [18] accepts hours 18 to 23 and rejects hour 9.
                        if (showTime.length == 1) {
                            int startTime = showTime[0];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        } else if (showTime.length == 2) {
                            int startTime = showTime[0];
                            int endTime = showTime[1];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime && currentTime < endTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        }
                    }
                    if (!checkAdsInfo) {
                        continue;
                    }
                }
                // Reached when there are no windows, or after a window matched.
                checkAdsInfo = true;
                break;
            }
            // The cursor is saved before returning, so set*AdLoad, getSkipVideoAdNum and
            // nextVideoAdConfig refer to this strategy.
            if (checkAdsInfo) {
                AdConfig adConfig = getAdConfig(adStragtegy);
                this.videoAdConfigIndex = index;
                LetoTrace.d("RewardedVideoAdModule", "active platform = " + adConfig.getPlatform());
                return adConfig;
            }
        }
        // -1 marks that this search found nothing; the next search starts from the top.
        this.videoAdConfigIndex = -1;
        return null;
    }

    /**
     * Same cursor walk as video but for banner entries (type 0). Unlike video, an entry with an
     * empty or "null" posId also rejects the strategy. The chosen strategy goes through
     * getBannerAdConfig, which picks the banner size nearest width by height.
     */
    public AdConfig getActiveBannerAdConfig(int width, int height) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;
        int index = 0;
        if (this.bannerAdConfigIndex != -1 && this.bannerAdConfigIndex < adStragtegies.size()) {
            index = this.bannerAdConfigIndex;
        }
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);
            String name = adStragtegy.getName();
            // Strategies for the tm family are never served as banners, whatever their join type.
            // The names are compared ignoring case, including two "mgc" names that have no entry
            // in mAdSupportList.
            if (name != null && (adStragtegy.getName().equalsIgnoreCase("tm") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwallmix") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwallmix"))){
                continue;
            }
            // Here only join type 2 skips the registration check. Every other join type needs a
            // registered platform key.
            if ((adStragtegy.getJointype() != 2) && mAdSupportList != null && (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name))) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                if (ads1.getType() != 0) {
                    continue;
                }
                // An entry with an empty posId or the text "null" rejects the strategy instead of
                // moving to the next banner entry.
                if (TextUtils.isEmpty(ads1.getPosId()) || ads1.getPosId().equalsIgnoreCase("null")){
                    break;
                }
                // A used-up quota rejects the strategy, as in the video search.
                if (ads1.getFirst_show_num() ==0) {
                    break;
                }
                int[][] firstTime = ads1.getFirst_show_time();
                if (firstTime.length > 0) {
                    // the current hour must fall into one of the configured ranges, otherwise try the next ad
                    for (int[] showTime : firstTime) {
                        if (showTime.length == 1) {
                            int startTime = showTime[0];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        } else if (showTime.length == 2) {
                            int startTime = showTime[0];
                            int endTime = showTime[1];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime && currentTime < endTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        }
                    }
                    if (!checkAdsInfo) {
                        continue;
                    }
                }
                checkAdsInfo = true;
                break;
            }
            // The cursor is saved even if getBannerAdConfig returns null for this strategy, so a
            // caller can get null with the cursor pointing at a strategy.
            if (checkAdsInfo) {
                AdConfig adConfig = getBannerAdConfig(adStragtegy, width, height);
                this.bannerAdConfigIndex = index;
                return adConfig;
            }
        }
        // Nothing matched; the cursor resets for the next search.
        this.bannerAdConfigIndex = -1;
        return null;
    }

    /**
     * Chooses an interstitial strategy (type 1) with the same filters as banners, plus the
     * checkTime skip of join types 4 to 7. It returns the full getAdConfig result for that
     * strategy and saves the index in interstitialAdConfigIndex.
     */
    public AdConfig getActiveInterstitialAdConfig(boolean checkTime) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;

        int index = 0;
        // A stale or -1 cursor falls back to the first strategy.
        if (this.interstitialAdConfigIndex != -1 && this.interstitialAdConfigIndex < adStragtegies.size()) {
            index = this.interstitialAdConfigIndex;
        }
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);
            String name = adStragtegy.getName();
            if (name != null && (adStragtegy.getName().equalsIgnoreCase("tm") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwallmix") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwallmix"))){
                continue;
            }
            if ((adStragtegy.getJointype() != 2) && mAdSupportList != null && (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name))) {
                continue;
            }
            // With checkTime true, strategies with join types 4 to 7 are passed over even when
            // registered.
            if (checkTime && (adStragtegy.getJointype() == 4 || adStragtegy.getJointype() == 5 || adStragtegy.getJointype() == 6 || adStragtegy.getJointype() == 7)) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                // Other ad types in the same strategy are skipped until the first type-1 entry is
                // found.
                if (ads1.getType() != 1) {
                    continue;
                }
                // Only the first type-1 entry decides. An empty or "null" posId there ends the
                // scan for this strategy.
                if (TextUtils.isEmpty(ads1.getPosId()) || ads1.getPosId().equalsIgnoreCase("null")){
                    break;
                }
                if (ads1.getFirst_show_num() ==0) {
                    break;
                }
                int[][] firstTime = ads1.getFirst_show_time();
                if (firstTime.length > 0) {
                    // the current hour must fall into one of the configured ranges, otherwise try the next ad
                    for (int[] showTime : firstTime) {
                        if (showTime.length == 1) {
                            int startTime = showTime[0];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        } else if (showTime.length == 2) {
                            int startTime = showTime[0];
                            int endTime = showTime[1];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime && currentTime < endTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        }
                    }
                    if (!checkAdsInfo) {
                        continue;
                    }
                }
                // Accepted: no windows were set or one held the current hour.
                checkAdsInfo = true;
                break;
            }
            if (checkAdsInfo) {
                // The cursor is saved only together with a successful return.
                AdConfig adConfig = getAdConfig(adStragtegy);
                this.interstitialAdConfigIndex = index;
                return adConfig;
            }
        }
        // Every strategy from the start index onward was rejected.
        this.interstitialAdConfigIndex = -1;
        return null;
    }

    @Keep
    public AdConfig getActiveSplashAdConfig(boolean checkTime) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;
        int index = 0;
        // The search resumes at the saved splash cursor if that cursor is still inside the list.
        if (this.splashAdConfigIndex != -1 && this.splashAdConfigIndex < adStragtegies.size()) {
            index = this.splashAdConfigIndex;
        }
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);
            String name = adStragtegy.getName();
            if (name != null && (adStragtegy.getName().equalsIgnoreCase("tm") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwallmix") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwallmix"))){
                continue;
            }
            // Non-registered platforms pass only with join type 2.
            if ((adStragtegy.getJointype() != 2) && mAdSupportList != null && (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name))) {
                continue;
            }
            if (checkTime && (adStragtegy.getJointype() == 4 || adStragtegy.getJointype() == 5 || adStragtegy.getJointype() == 6 || adStragtegy.getJointype() == 7)) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                // Only type 4 entries are considered for splash.
                if (ads1.getType() != 4) {
                    continue;
                }
                if (TextUtils.isEmpty(ads1.getPosId()) || ads1.getPosId().equalsIgnoreCase("null")){
                    break;
                }
                // A zero quota on the first splash entry rejects the strategy at once.
                if (ads1.getFirst_show_num() ==0) break;
                int[][] firstTime = ads1.getFirst_show_time();
                if (firstTime.length > 0) {
                    // the current hour must fall into one of the configured ranges, otherwise try the next ad
                    for (int[] showTime : firstTime) {
                        if (showTime.length == 1) {
                            int startTime = showTime[0];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        } else if (showTime.length == 2) {
                            int startTime = showTime[0];
                            int endTime = showTime[1];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime && currentTime < endTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        }
                    }
                    if (!checkAdsInfo) {
                        continue;
                    }
                }
                checkAdsInfo = true;
                break;
            }
            // A match saves the cursor and returns the strategy's full config.
            if (checkAdsInfo) {
                AdConfig adConfig = getAdConfig(adStragtegy);
                this.splashAdConfigIndex = index;
                return adConfig;
            }
        }
        // No splash strategy is acceptable now; the cursor is set to -1.
        this.splashAdConfigIndex = -1;
        return null;
    }

    /**
     * Looks up a strategy for a given platform name and ad type, ignoring cursors, quotas, hour
     * windows and join types. The name must match exactly, case included. Entries with an empty or
     * "null" posId are skipped with continue, so a later entry of the same type in that strategy
     * can still qualify. The first match across strategies wins.
     */
    public AdConfig findPreloadableAdConfig(String platform, int adType) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;

        int index = 0;
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);

            // platform is the receiver of equals, so a strategy with a null name simply does not
            // match.
            if (!platform.equals(adStragtegy.getName())) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                if (ads1.getType() != adType) {
                    continue;
                }
                if (TextUtils.isEmpty(ads1.getPosId()) || ads1.getPosId().equalsIgnoreCase("null")){
                    continue;
                }
                checkAdsInfo = true;
                break;
            }
            if (checkAdsInfo) {
                // The whole strategy's config is returned, not only the slot of adType; the caller
                // reads the pos id it needs.
                return getAdConfig(adStragtegy);
            }
        }
        return null;
    }

    /**
     * Chooses a feed strategy (type 12) with the same rules as interstitial and splash, tracked by
     * feedAdConfigIndex.
     */
    public AdConfig getActiveFeedAdConfig(boolean checkTime) {
        if (mAdNewPolicy == null) return null;
        List<MgcAdNewPolicy.AdStragtegy> adStragtegies = mAdNewPolicy.getAdstrategyinfo();
        if (adStragtegies == null || adStragtegies.size() == 0) return null;

        int index = 0;
        // The saved feed cursor is used when it is in range, otherwise the search starts at 0.
        if (this.feedAdConfigIndex != -1 && this.feedAdConfigIndex < adStragtegies.size()) {
            index = this.feedAdConfigIndex;
        }
        for (; index < adStragtegies.size(); ++index) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = adStragtegies.get(index);
            String name = adStragtegy.getName();
            if (name != null && (adStragtegy.getName().equalsIgnoreCase("tm") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("integralwallmix") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwall") ||
                    adStragtegy.getName().equalsIgnoreCase("mgcintegralwallmix"))){
                continue;
            }

            // Join type 2 strategies may name platforms that are not registered; all others must
            // be registered.
            if ((adStragtegy.getJointype() != 2) && mAdSupportList != null && (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name))) {
                continue;
            }
            if (checkTime && (adStragtegy.getJointype() == 4 || adStragtegy.getJointype() == 5 || adStragtegy.getJointype() == 6 || adStragtegy.getJointype() == 7)) {
                continue;
            }
            List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
            if (ads == null) continue;
            boolean checkAdsInfo = false;
            for (MgcAdNewPolicy.AdStragtegy.Ads ads1 : ads) {
                // Only type 12 entries are searched for feed.
                if (ads1.getType() != 12) {
                    continue;
                }
                // Only the first type 12 entry is checked for a usable posId.
                if (TextUtils.isEmpty(ads1.getPosId()) || ads1.getPosId().equalsIgnoreCase("null")) {
                    break;
                }
                if (ads1.getFirst_show_num() ==0) {
                    break;
                }
                int[][] firstTime = ads1.getFirst_show_time();
                if (firstTime.length > 0) {
                    // the current hour must fall into one of the configured ranges, otherwise try the next ad
                    for (int[] showTime : firstTime) {
                        if (showTime.length == 1) {
                            int startTime = showTime[0];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        } else if (showTime.length == 2) {
                            int startTime = showTime[0];
                            int endTime = showTime[1];
                            int currentTime = Integer.parseInt(TimeUtil.getHour());
                            if (currentTime >= startTime && currentTime < endTime) {
                                checkAdsInfo = true;
                                break;
                            }
                        }
                    }
                    if (!checkAdsInfo) {
                        continue;
                    }
                }
                checkAdsInfo = true;
                break;
            }
            if (checkAdsInfo) {
                // getAdConfig fills feed_pos_id from the type 12 entries, which getFeedAd then
                // receives.
                AdConfig adConfig = getAdConfig(adStragtegy);
                this.feedAdConfigIndex = index;
                return adConfig;
            }
        }
        // No feed strategy qualifies; the cursor is set to -1.
        this.feedAdConfigIndex = -1;
        return null;
    }

    /**
     * Builds the platform's manager through its (Context, AdConfig) constructor and drops the
     * instance, so any setup must happen inside that constructor. Returns true once the
     * constructor returned, and false when the platform is empty, unregistered, or reflection
     * fails for any reason; failures are only printed.
     */
    public boolean initAdManager(String platform, Context activity, AdConfig config) {
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            adClassMapping = mAdSupportList.get(platform);
        }
        if (adClassMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            // Class.forName also runs the class's static initialisers the first time it is loaded.
            Class cls = Class.forName(adClassMapping.getManager());
            // The lookup is for the exact parameter types Context and AdConfig. A manager with
            // only an Activity constructor would fail here with NoSuchMethodException.
            Constructor constructor = cls.getConstructor(Context.class, AdConfig.class);
            // The result is not stored. Lifecycle calls later reach the manager through its static
            // getInstance instead.
            constructor.newInstance(activity, config);
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the Context overload. Java picks this one when the caller's argument type is
     * Activity; the Activity is passed where the constructor expects a Context.
     */
    public boolean initAdManager(String platform, Activity activity, AdConfig config) {
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            adClassMapping = mAdSupportList.get(platform);
        }
        if (adClassMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            // Loads the manager class named in the mapping for this platform.
            Class cls = Class.forName(adClassMapping.getManager());
            Constructor constructor = cls.getConstructor(Context.class, AdConfig.class);
            constructor.newInstance(activity, config);
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the feed ad object for config's platform through a (Context, ViewGroup, AdConfig,
     * int, IAdListener) constructor. It returns null if the platform is unknown, the platform has
     * no feed class, or construction fails. The caller's config is changed in place: its ad type
     * becomes 12.
     */
    public BaseFeedAd getFeedAd(Context activity, AdConfig config, ViewGroup viewGroup, int showChannelType, IAdListener adListener) {

        // A null config becomes an empty AdConfig. That has no platform, so the lookup below fails
        // and null is returned.
        if (config == null) config = new AdConfig();
        config.setAdType(12);
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(config.getPlatform())) {
            adClassMapping = mAdSupportList.get(config.getPlatform());
        }
        // Only a platform whose mapping sets a feed class can serve feed ads.
        if (adClassMapping == null || TextUtils.isEmpty(adClassMapping.getFeed())) {
            return  null;
        }

        String feedClassName = adClassMapping.getFeed();

        try {
            Class cls = Class.forName(feedClassName);
            // showChannelType is passed as a primitive int, matching the int.class parameter.
            Constructor constructor = cls.getConstructor(Context.class, ViewGroup.class, AdConfig.class, int.class, IAdListener.class);
            return (BaseFeedAd) constructor.newInstance(activity, viewGroup, config, showChannelType, adListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the banner ad object for config's platform and sets config's ad type to 0. There is
     * no empty-name check on the banner slot. A platform registered without a banner class makes
     * Class.forName fail; that failure is printed and null returned.
     */
    public BaseAd getBannerAd(Activity activity, AdConfig config, ViewGroup viewGroup, int showChannelType, IAdListener adListener) {
        if (config == null) config = new AdConfig();
        config.setAdType(0);
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(config.getPlatform())) {
            adClassMapping = mAdSupportList.get(config.getPlatform());
        }
        if (adClassMapping == null){
            return null;
        }
        // The banner class name comes from the mapping registered in init(); it is null or empty
        // when the platform set none.
        String bannerClassName = adClassMapping.getBanner();

        try {
            Class cls = Class.forName(bannerClassName);
            Constructor constructor = cls.getConstructor(Context.class, ViewGroup.class, AdConfig.class, int.class, IAdListener.class);
            return (BaseAd) constructor.newInstance(activity, viewGroup, config, showChannelType, adListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the rewarded video object. The ad type is 5, or 11 when showChannelType is 2 and a
     * horizontal pos id exists. Example: showChannelType 2 with a horizontal id set gives type 11;
     * showChannelType 2 with no such id stays 5; showChannelType 1 always stays 5.
     */
    public BaseVideoAd getVideoAd(Context activity, AdConfig config, ViewGroup viewGroup, int showChannelType, IVideoAdListener adListener) {
        if (config == null) {
            config = new AdConfig();
        }
        config.setAdType(5);
        // Both conditions must hold for 11. Without a horizontal pos id, channel 2 still uses the
        // type 5 placement.
        if (showChannelType == 2 && !TextUtils.isEmpty(config.getVideo_horizontal_pos_id())) {
            config.setAdType(11);
        }
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(config.getPlatform())) {
            adClassMapping = mAdSupportList.get(config.getPlatform());
        }
        if (adClassMapping == null){
            return null;
        }
        // One video class per platform serves both types 5 and 11; the ad type set above tells the
        // object which placement to use.
        String videoClassName = adClassMapping.getVideo();

        try {
            Class cls = Class.forName(videoClassName);
            Constructor constructor = cls.getConstructor(Context.class, ViewGroup.class, AdConfig.class, int.class, IVideoAdListener.class);
            return (BaseVideoAd) constructor.newInstance(activity, viewGroup, config, showChannelType, adListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the interstitial object (ad type 1) for config's platform, or returns null when none
     * can be built. As with banners, an unset interstitial slot surfaces as a printed reflection
     * failure.
     */
    public BaseAd getInterstitialAD(Context activity, AdConfig config, ViewGroup viewGroup, int showChannelType, IAdListener adListener) {

        AdClassMapping adClassMapping = null;
        if (config == null) config = new AdConfig();
        config.setAdType(1);

        if (!TextUtils.isEmpty(config.getPlatform())) {
            adClassMapping = mAdSupportList.get(config.getPlatform());
        }
        if (adClassMapping == null){
            return null;
        }
        // The interstitial class is read from the same mapping found above.
        String interstitialClassName = adClassMapping.getInterstitial();
        try {
            Class cls = Class.forName(interstitialClassName);
            Constructor constructor = cls.getConstructor(Context.class, ViewGroup.class, AdConfig.class, int.class, IAdListener.class);
            return (BaseAd) constructor.newInstance(activity, viewGroup, config, showChannelType, adListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Keep
    public BaseAd getSplashAD(Activity activity, AdConfig config, ViewGroup viewGroup, int showChannelType, IAdListener adListener) {
        AdClassMapping adClassMapping = null;
        if (config == null) config = new AdConfig();
        config.setAdType(4);

        if (!TextUtils.isEmpty(config.getPlatform())) {
            adClassMapping = mAdSupportList.get(config.getPlatform());
        }
        if (adClassMapping == null){
            return null;
        }
        String splashClassName = adClassMapping.getSplash();

        // A platform with no splash class returns null here before any reflection.
        if (TextUtils.isEmpty(splashClassName)) return null;
        try {
            Class cls = Class.forName(splashClassName);
            Constructor constructor = cls.getConstructor(Context.class, ViewGroup.class, AdConfig.class, int.class, IAdListener.class);
            return (BaseAd) constructor.newInstance(activity, viewGroup, config, showChannelType, adListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests whether a class can be loaded by name. A failed load is caught and gives false. A
     * successful load also initialises the class, so any static initialiser runs during the check.
     */
    public boolean isExist(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Builds one manager per supported strategy in the current policy, in list order. It needs
     * mAdNewPolicy set; both load paths set it before posting this. Strategies with empty or
     * unregistered names are skipped.
     */
    public void initAdManager(Context activity) {
        boolean hasInitTm = false;
        for (int i = 0; i < mAdNewPolicy.getAdstrategyinfo().size(); i++) {
            MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(i);
            String name = adStragtegy.getName();
            if (TextUtils.isEmpty(name) || !mAdSupportList.containsKey(name)) continue;
            // The three tm-family keys share one manager class. Only the first such strategy
            // builds it, and later ones just set the flags. Their configs are not added to
            // mAdConfigs, so onResume and onPause do not reach that manager.
            if (name.equalsIgnoreCase("tm") || name.equalsIgnoreCase("integralwall") || name.equalsIgnoreCase("integralwallmix")) {
                if (!hasInitTm) {
                    initAdManager(name, activity, getAdConfig(adStragtegy));
                }
                hasInitTm = true;
                // A static flag, so it stays true for the life of the process after any tm-family
                // strategy is seen, even if a later policy has none.
                suppertTmAd = true;
                continue;
            }
            // Two strategies with the same name each build the manager and each add a config, so
            // the platform's onResume and onPause run twice.
            initAdManager(name, activity, getAdConfig(adStragtegy));
            // getAdConfig is called again, so mAdConfigs holds a separate AdConfig from the one
            // given to the manager; changing one does not change the other.
            mAdConfigs.add(getAdConfig(adStragtegy));
        }
    }

    /**
     * Reuses the Context overload; an Activity is a Context.
     */
    public void initAdManager(Activity activity) {
        initAdManager((Context)activity);
    }

    /**
     * Builds a strategy-level config like getAdConfig, then picks the banner entry whose aspect
     * ratio best fits width by height. Only that entry's size, pos id and token are copied.
     * Returns null when the strategy has no banner entry with a usable posId.
     */
    public AdConfig getBannerAdConfig(MgcAdNewPolicy.AdStragtegy adStragtegy, int width, int height) {
        AdConfig adConfig = new AdConfig();
        adConfig.type = adStragtegy.getJointype();
        adConfig.id = adStragtegy.getId();
        adConfig.setPlatform(adStragtegy.getName());
        adConfig.setApp_id(adStragtegy.getSDKKEY());
        adConfig.setApp_token(adStragtegy.getSDKTOKEN());
        adConfig.setAppName(adStragtegy.getApp_name());
        adConfig.setHb_max_coins(adStragtegy.getHb_max_coins());
        adConfig.setHb_min_coins(adStragtegy.getHb_min_coins());
        adConfig.setHb_rate(adStragtegy.getHb_rate());
        adConfig.setIs_open_hb(adStragtegy.getIs_open_hb());

        // Any size that is not positive is replaced by 640 by 100 as a whole, not one side at a
        // time.
        int minDiff = Integer.MAX_VALUE;
        if (width <= 0 || height <= 0) {
            width = 640;
            height = 100;
        }
        MgcAdNewPolicy.AdStragtegy.Ads currentAdconfig = null;
        if (adStragtegy.getAds() != null && !adStragtegy.getAds().isEmpty()) {
            for (int n = 0; n < adStragtegy.getAds().size(); ++n) {
                MgcAdNewPolicy.AdStragtegy.Ads ads = adStragtegy.getAds().get(n);
                if (ads.getType() == 0) {
                    if (TextUtils.isEmpty(ads.getPosId()) || ads.getPosId().equalsIgnoreCase("null")){
                        continue;
                    }
                    int target_width = ads.getBanner_width();
                    int target_height = ads.getBanner_height();
                    // The height the requested width would have at the entry's ratio, compared
                    // with the requested height, using integer division. Example: request 600x100.
                    // A 640x100 entry gives 600*100/640 = 93, so diff 7. A 600x300 entry gives
                    // 300, so diff 200. The 640x100 entry wins.
                    int diff = Math.abs(width * target_height / target_width - height);
                    // The comparison is strict, so on a tie the earlier entry stays chosen.
                    if (diff < minDiff) {
                        currentAdconfig = ads;
                        minDiff = diff;
                    }
                }
            }
        }
        // Only the chosen entry's fields are copied. Other slots such as video or splash stay
        // unset in this banner-only config.
        if (currentAdconfig != null) {
            adConfig.setBanner_width(currentAdconfig.getBanner_width());
            adConfig.setBanner_height(currentAdconfig.getBanner_height());
            adConfig.setBanner_pos_id(currentAdconfig.getPosId());
            adConfig.bannerToken = currentAdconfig.getToken();
            return adConfig;
        }
        return null;
    }

    /**
     * Copies the strategy's app and hb settings, then fills one slot per ads entry by type: 0
     * banner, 1 interstitial, 4 splash, 5 video, 11 horizontal video, 12 feed. If two entries
     * share a type, the later one overwrites the earlier. videoToken ends up from whichever type 5
     * or 11 entry comes last.
     */
    public static AdConfig getAdConfig(MgcAdNewPolicy.AdStragtegy adStragtegy) {
        AdConfig adConfig = new AdConfig();
        // type holds the join type; the selection methods' join type checks refer to the same
        // value.
        adConfig.type = adStragtegy.getJointype();
        adConfig.id = adStragtegy.getId();
        adConfig.setPlatform(adStragtegy.getName());
        adConfig.setApp_id(adStragtegy.getSDKKEY());
        adConfig.setApp_token(adStragtegy.getSDKTOKEN());
        adConfig.setAppName(adStragtegy.getApp_name());
        adConfig.setHb_max_coins(adStragtegy.getHb_max_coins());
        adConfig.setHb_min_coins(adStragtegy.getHb_min_coins());
        adConfig.setHb_rate(adStragtegy.getHb_rate());
        adConfig.setIs_open_hb(adStragtegy.getIs_open_hb());
        if (adStragtegy.getAds() != null && !adStragtegy.getAds().isEmpty()) {
            for (int n = 0; n < adStragtegy.getAds().size(); ++n) {
                MgcAdNewPolicy.AdStragtegy.Ads ads = adStragtegy.getAds().get(n);
                if (ads.getType() == 0) {
                    adConfig.setBanner_pos_id(ads.getPosId());
                    adConfig.bannerToken = ads.getToken();
                } else if (ads.getType() == 1) {
                    adConfig.setInterstitial_pos_id(ads.getPosId());
                } else if (ads.getType() == 4) {
                    adConfig.setSplash_pos_id(ads.getPosId());
                } else if (ads.getType() == 5) {
                    adConfig.setVideo_pos_id(ads.getPosId());
                    adConfig.videoToken = ads.getToken();
                    // The skip count and task coins are taken only from type 5 entries.
                    adConfig.setSkipVideoNum(ads.getSkip_ad_time());
                    adConfig.setTask_success_coins(ads.getTask_success_coins());
                } else if (ads.getType() == 11) {
                    adConfig.setVideo_horizontal_pos_id(ads.getPosId());
                    adConfig.videoToken = ads.getToken();
                } else if (ads.getType() == 12) {
                    adConfig.setFeed_pos_id(ads.getPosId());
                }
                // Set for every entry of any type, so the config keeps the url of the last entry
                // in the list.
                adConfig.url = ads.getUrl();
            }
        }
        return adConfig;
    }

    /**
     * The next video search starts from the first strategy again. The same holds for the three
     * reset methods below.
     */
    public void resetVideo() {
        this.videoAdConfigIndex = 0;
    }

    public void resetBanner() {
        this.bannerAdConfigIndex = 0;
    }

    public void resetInterstitial() {
        this.interstitialAdConfigIndex = 0;
    }

    public void resetFeed() {
        this.feedAdConfigIndex = 0;
    }

    /**
     * Spends one unit of quota on the current video strategy's first type-5 entry and saves the
     * whole policy as the active copy. That entry stops being chosen once it reaches 0 and stays
     * spent until loadNewAdConfig resets the copies. Nothing changes when the cursor is -1 or
     * points at the last strategy; with 3 strategies, index 2 returns early.
     */
    public void setVideoAdLoad(boolean success) {
        if (this.videoAdConfigIndex == -1 || this.videoAdConfigIndex >= mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return;
        }
        MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(this.videoAdConfigIndex);
        List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
        for (int i = 0; i < ads.size(); i++) {
            MgcAdNewPolicy.AdStragtegy.Ads mAd = ads.get(i);
            if (mAd.getType() == 5) {
                if (mAd.getFirst_show_num() > 0) {
                    // Counts down only while the quota is positive, so it never goes below zero.
                    mAd.setFirst_show_num(mAd.getFirst_show_num() - 1);
                    // Saving the active copy keeps the reduced count across restarts.
                    // loadNewAdConfig reuses that copy if the server policy is unchanged on the
                    // same day.
                    AdControl.saveActiveAdConfig(new Gson().toJson(mAdNewPolicy));
                }
                break;
            }
        }
    }

    /**
     * Banner version: only a -1 cursor is excluded, so the last strategy is counted too. The first
     * type-0 entry loses one unit, and the policy is saved if it changed.
     */
    public void setBannerAdLoad(boolean success) {
        if (this.bannerAdConfigIndex == -1) {
            return;
        }
        MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(this.bannerAdConfigIndex);
        List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
        for (int i = 0; i < ads.size(); i++) {
            MgcAdNewPolicy.AdStragtegy.Ads mAd = ads.get(i);
            if (mAd.getType() == 0) {
                if (mAd.getFirst_show_num() > 0) {
                    mAd.setFirst_show_num(mAd.getFirst_show_num() - 1);
                    AdControl.saveActiveAdConfig(new Gson().toJson(mAdNewPolicy));
                }
                break;
            }
        }
    }

    /**
     * Reduces the first type-1 entry of the current interstitial strategy by one and persists the
     * policy. A -1 cursor means no strategy is active and nothing is changed.
     */
    public void setInterstitialAdLoad(boolean success) {
        if (this.interstitialAdConfigIndex == -1) {
            return;
        }
        MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(this.interstitialAdConfigIndex);
        List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
        for (int i = 0; i < ads.size(); i++) {
            MgcAdNewPolicy.AdStragtegy.Ads mAd = ads.get(i);
            if (mAd.getType() == 1) {
                if (mAd.getFirst_show_num() > 0) {
                    mAd.setFirst_show_num(mAd.getFirst_show_num() - 1);
                    AdControl.saveActiveAdConfig(new Gson().toJson(mAdNewPolicy));
                }
                break;
            }
        }
    }

    /**
     * Spends one unit from the first type-4 entry of the current splash strategy and saves the
     * active copy.
     */
    public void setSplashAdLoad(boolean success) {
        if (this.splashAdConfigIndex == -1) {
            return;
        }
        MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(this.splashAdConfigIndex);
        List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
        for (int i = 0; i < ads.size(); i++) {
            MgcAdNewPolicy.AdStragtegy.Ads mAd = ads.get(i);
            if (mAd.getType() == 4) {
                if (mAd.getFirst_show_num() > 0) {
                    mAd.setFirst_show_num(mAd.getFirst_show_num() - 1);
                    AdControl.saveActiveAdConfig(new Gson().toJson(mAdNewPolicy));
                }
                break;
            }
        }
    }

    /**
     * Moves the video cursor to the next strategy and returns false. It returns true, without
     * moving, when the cursor is already on the last one. Example: 3 strategies, cursor 1 becomes
     * 2 and gives false; cursor 2 gives true. A -1 cursor becomes 0.
     */
    public boolean nextVideoAdConfig() {
        if (this.videoAdConfigIndex == mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return true;
        }
        this.videoAdConfigIndex++;
        return false;
    }

    /**
     * Same advance-or-report-end rule for the banner cursor.
     */
    public boolean nextBannerAdConfig() {
        if (this.bannerAdConfigIndex == mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return true;
        }
        this.bannerAdConfigIndex++;

        return false;
    }

    /**
     * Advances the feed cursor or returns true at the last strategy.
     */
    public boolean nextFeedAdConfig() {
        if (this.feedAdConfigIndex == mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return true;
        }
        this.feedAdConfigIndex++;

        return false;
    }

    /**
     * Advances the interstitial cursor, returning true once no later strategy exists.
     */
    public boolean nextInterstitialAdConfig() {
        if (this.interstitialAdConfigIndex == mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return true;
        }
        this.interstitialAdConfigIndex++;

        return false;
    }

    /**
     * Advances the splash cursor; true means the end of the list was reached.
     */
    public boolean nextSplashAdConfig() {
        if (this.splashAdConfigIndex == mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            return true;
        }
        this.splashAdConfigIndex++;

        return false;
    }

    /**
     * Returns the skip_ad_time of the current video strategy's first type-5 entry. It returns 0
     * when the cursor is -1 or the strategy has no such entry.
     */
    public int getSkipVideoAdNum() {
        if (this.videoAdConfigIndex == -1) {
            return 0;
        }
        MgcAdNewPolicy.AdStragtegy adStragtegy = mAdNewPolicy.getAdstrategyinfo().get(this.videoAdConfigIndex);
        List<MgcAdNewPolicy.AdStragtegy.Ads> ads = adStragtegy.getAds();
        for (int i = 0; i < ads.size(); i++) {
            MgcAdNewPolicy.AdStragtegy.Ads mAd = ads.get(i);
            if (mAd.getType() == 5) {
                return mAd.getSkip_ad_time();
            }
        }
        return 0;
    }

    /**
     * Returns the strategy the video cursor points at, or the first strategy when the cursor is -1
     * or out of range. It returns null for an empty list.
     */
    public MgcAdNewPolicy.AdStragtegy getActiveAdPolicy() {
        if (mAdNewPolicy.getAdstrategyinfo() == null || mAdNewPolicy.getAdstrategyinfo().size() == 0) return null;

        if (this.videoAdConfigIndex != -1 && this.videoAdConfigIndex < mAdNewPolicy.getAdstrategyinfo().size()) {
            return mAdNewPolicy.getAdstrategyinfo().get(this.videoAdConfigIndex);
        } else {
            return mAdNewPolicy.getAdstrategyinfo().get(0);
        }

    }


    public int getVideoAdConfigIndex() {
        return videoAdConfigIndex;
    }

    /**
     * Accepts only indexes below size minus 1; with 4 strategies, 0 to 2 are kept and 3 is refused
     * with a log. Negative values are not checked.
     */
    public void setVideoAdConfigIndex(int videoAdConfigIndex) {
        if (videoAdConfigIndex < mAdNewPolicy.getAdstrategyinfo().size() - 1) {
            this.videoAdConfigIndex = videoAdConfigIndex;
        } else {
            LetoTrace.d(TAG, "set ad config index exception");
        }
    }

    /**
     * Passes the resume to the manager of each platform in mAdConfigs, logging its ids first.
     * Platforms missing from mAdSupportList are passed over.
     */
    public void onResume(Activity activity) {
        for (AdConfig adConfig : mAdConfigs) {
            String platform = adConfig.getPlatform();
            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + adConfig.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + adConfig.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + adConfig.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + adConfig.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + adConfig.getInterstitial_pos_id());
                onResume(platform, activity, adConfig.getApp_id());
            }
        }
    }

    /**
     * Gets the platform manager through its static no-argument getInstance and calls onResume on
     * it. Returns false for an unknown platform, a null instance, or any reflection or cast
     * failure.
     */
    public boolean onResume(String platform, Activity activity, String appId) {
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            adClassMapping = mAdSupportList.get(platform);
        }
        if (adClassMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        Object obj = null;
        try {
            Class cls = Class.forName(adClassMapping.getManager());
            Method method = cls.getMethod("getInstance");
            // The class object is passed as the receiver; for a static method Java ignores the
            // receiver.
            obj = method.invoke(cls);
            if (obj == null){
                return false;
            }
            ((BaseADManager)obj).onResume();
            return true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the pause to each platform manager recorded in mAdConfigs, in the same way as
     * onResume.
     */
    public void onPause(Activity activity) {
        for (AdConfig adConfig : mAdConfigs) {
            String platform = adConfig.getPlatform();
            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + adConfig.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + adConfig.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + adConfig.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + adConfig.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + adConfig.getInterstitial_pos_id());
                onPause(platform, activity, adConfig.getApp_id());
            }
        }
    }

    /**
     * Pause counterpart of onResume: gets the manager through getInstance and calls onPause.
     * Failures return false after printing.
     */
    public boolean onPause(String platform, Activity activity, String appId) {
        AdClassMapping adClassMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            adClassMapping = mAdSupportList.get(platform);
        }
        if (adClassMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        Object obj = null;
        try {
            Class cls = Class.forName(adClassMapping.getManager());
            Method method = cls.getMethod("getInstance");
            obj = method.invoke(cls);
            if (obj == null){
                return false;
            }
            ((BaseADManager)obj).onPause();
            return true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static, so its value is shared with every caller. Only initAdManager(Context) sets it, and
     * nothing here clears it.
     */
    public static boolean suppertTmAd = false;


    /**
     * Reports whether the class named by AD_TM_CLASS can be loaded, which also initialises it.
     */
    public boolean supportTm() {
        return isExist(AD_TM_CLASS);

    }

    /**
     * Calls the static loadTmVideoAd(Context, IAdCallback) of the tm class. If the class is
     * missing, the callback gets -1 with "unsupport". A reflection failure is reported to the
     * callback with -1 and the exception's message. A null callback is allowed and is then never
     * called.
     */
    public void loadTmVideoAd(Context context, IAdCallback callback) {
        if (!isExist(AD_TM_CLASS)) {
            if (callback != null) {
                callback.onFail(-1, "unsupport");
            }
            return;
        }
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("loadTmVideoAd", Context.class, IAdCallback.class);
            // The callback is passed on to the static method; any result arrives through it, since
            // the invoke result is discarded.
            method.invoke(cls, context, callback);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * Report calls return nothing, and failures are only printed as stack traces, so the caller cannot
     * tell whether the report was made.
     */
    public void reportTmVideoAdShow(Context context) {
        // No isExist check comes first here, unlike the load methods. A missing class ends in the
        // ClassNotFoundException branch.
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmVideoAdShow", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static reportTmVideoAdClick(Context) of the tm class; failures are printed and
     * ignored.
     */
    public void reportTmVideoAdClick(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmVideoAdClick", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static reportTmAdAppDownloadStart(Context) on the tm class.
     */
    public void reportTmAdAppDownloadStart(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmAdAppDownloadStart", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls reportTmAdAppDownloadSucceed(Context, String) on the tm class, passing pkg unchanged.
     */
    public void reportTmAdAppDownloadSucceed(Context context, String pkg) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmAdAppDownloadSucceed", Context.class, String.class);
            method.invoke(cls, context, pkg);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static reportTmAdAppInstallSucceed(Context) of the tm class.
     */
    public void reportTmAdAppInstallSucceed(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmAdAppInstallSucceed", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static reportTmAdAppActive(Context) of the tm class; errors are printed only.
     */
    public void reportTmAdAppActive(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("reportTmAdAppActive", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public void getTmTaskList(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("getTmTaskList", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the static submitTmTaskList(Context) of the tm class; errors are printed only.
     */
    @Keep
    public void submitTmTaskList(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("submitTmTaskList", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the static checkTmTaskList(Context) of the tm class and discards any return value.
     */
    @Keep
    public void checkTmTaskList(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("checkTmTaskList", Context.class);
            method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls getTmRecentTaskNumber(Context) and unboxes the result. It returns 0 on any failure,
     * including a null result, whose unboxing throws inside the try.
     */
    @Keep
    public int getTmTaskSize(Context context) {
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("getTmRecentTaskNumber", Context.class);
            return (Integer) method.invoke(cls, context);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Like loadTmVideoAd but for loadTmDownloadAd(Context, IAdCallback). A missing class gives
     * "unsupport", and reflection failures give -1 with the message.
     */
    @Keep
    public void loadTmDownloadAd(Context context, IAdCallback callback) {
        if (!isExist(AD_TM_CLASS)) {
            if (callback != null) {
                callback.onFail(-1, "unsupport");
            }
            return;
        }
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("loadTmDownloadAd", Context.class, IAdCallback.class);
            method.invoke(cls, context, callback);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * Calls the static loadTmDownloadAppList(Context, IAdCallback). It uses the same missing-class
     * and failure reporting through the callback as the other tm load methods.
     */
    @Keep
    public void loadTmDownloadAppList(Context context, IAdCallback callback) {
        if (!isExist(AD_TM_CLASS)) {
            if (callback != null) {
                callback.onFail(-1, "unsupport");
            }
            return;
        }
        try {
            Class cls = Class.forName(AD_TM_CLASS);
            Method method = cls.getMethod("loadTmDownloadAppList", Context.class, IAdCallback.class);
            method.invoke(cls, context, callback);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }


}

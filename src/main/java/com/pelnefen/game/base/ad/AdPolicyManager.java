/*
 * Selects and drives optional ad platform adapters, which it reaches only by class name through
 * reflection. Construction, started through the static init(Context) entry, probes the classpath
 * for each known adapter manager and records the banner, splash, video and interstitial class
 * names of each one found in mAdSupportList. It then asks MgcNewClient for the remote ad policy. A
 * successful policy fills mAdConfigs with the strategies whose platform name is registered, and a
 * task posted to the main looper then constructs each matching manager with its config. Callers
 * choose an active config with getCurrentAdConfig or nextAdConfig, and the factories build banner,
 * splash and video ads for that platform reflectively, returning null on any failure; further
 * methods call into the TM manager class by reflection and keep a shared count of TM ads still
 * allowed.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.bean.AdClassMapping;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdNewPolicy;
import com.pelnefen.game.base.ad.bean.MgcAdPolicy;
import com.pelnefen.game.base.ad.net.IAdCallback;
import com.pelnefen.game.base.ad.net.MgcNewClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds all its state in public fields, so other code can read or replace them directly;
 * mAdSupportList and mAdConfigs are the two tables that every lookup below goes through.
 */
public class AdPolicyManager {
    private static final String TAG = AdPolicyManager.class.getSimpleName();
    /**
     * The config the ad factories and getAdClass treat as current; within this class it is set
     * only by getCurrentAdConfig and nextAdConfig, and it is null until one of them runs.
     */
    public AdConfig mActiveSdkAdConfig;
    public AdConfig mActiveApiAdConfig;
    /**
     * Remote strategies accepted for registered platforms, in the order the policy lists them;
     * cleared and refilled only when a response passes isNewPolicyValid.
     */
    public List<AdConfig> mAdConfigs = new ArrayList<AdConfig>();
    /**
     * Becomes true once any successful response arrives, even if that policy was null or rejected;
     * a failed request leaves it unchanged.
     */
    public boolean initSuccess = false;
    public int mAdStrategy;
    public String AD_TM_CLASS = "com.pelnefen.game.ad.tm.TmADManager";
    /**
     * Static, so it is shared by every instance rather than held per manager; init() sets it to
     * true when the TM manager class loads.
     */
    public static boolean suppertTmAd = false;
    /**
     * Remaining TM ads allowed: reset to 5 by init(), lowered one at a time by tmAdShowed down to
     * 0, and required to be above 0 by isValidTmAd.
     */
    public static int tmAdValidNumer = 5;
    /**
     * Maps a platform key such as "oppo" to the adapter class names registered in init(); only
     * adapters whose manager class loads get an entry, so a key here means its manager class was
     * found.
     */
    public HashMap<String, AdClassMapping> mAdSupportList = new HashMap<String, AdClassMapping>();
    /**
     * Position in mAdConfigs of the active config, advanced by nextAdConfig and read by
     * getCurrentAdConfig.
     */
    public int adConfigIndex = 0;

    public Context mContext;

    /**
     * The single shared instance, created by init(Context); getInstance hands it out.
     */
    public static AdPolicyManager mInstance;

    @Keep
    public static AdPolicyManager getInstance() {
        if (mInstance == null) {
            LetoTrace.e(TAG, "广告SDK未初始化。。。");
        }
        return mInstance;
    }

    /**
     * Registration and the start of the remote config load both happen inside the constructor;
     * mAdConfigs is filled only when the policy callback runs, which may be after the constructor
     * returns.
     */
    public AdPolicyManager(Context context) {
        this.mContext = context;
        init();
    }

    public int getmAdStrategy() {
        return mAdStrategy;
    }

    public void setmAdStrategy(int mAdStrategy) {
        this.mAdStrategy = mAdStrategy;
    }

    /**
     * Creates the instance only on the first call; later calls keep the first context and do not
     * reload the config.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new AdPolicyManager(context);
        }
    }

    // Ad platform adapters are optional modules; only those present on the classpath are registered
    public void init() {
        // The TM manager is constructed at once with only a Context, unlike the other adapters,
        // which wait for a remote config.
        if (isExist(AD_TM_CLASS)) {
            suppertTmAd = true;
            tmAdValidNumer = 5;
            // Done before the platform probes, so the TM manager is constructed whether or not the
            // remote policy ever loads.
            initTmADManager(mContext);
        }

        // Each block below follows one pattern: probe the manager class and, if it loads, record
        // the adapter class names for the ad types that platform offers under a fixed key. Types a
        // block does not set are left at AdClassMapping's default.
        if (isExist("com.pelnefen.game.ad.xiaomi.XiaoMiADManager")) {
            AdClassMapping xiaomiADClassMapping = new AdClassMapping();
            xiaomiADClassMapping.setManager("com.pelnefen.game.ad.xiaomi.XiaoMiADManager");
            xiaomiADClassMapping.setBanner("com.pelnefen.game.ad.xiaomi.XiaoMiBannerAD");
            xiaomiADClassMapping.setSplash("com.pelnefen.game.ad.xiaomi.XiaoMiSplashAD");
            xiaomiADClassMapping.setVideo("com.pelnefen.game.ad.xiaomi.XiaoMiVideoAD");
            xiaomiADClassMapping.setInterstitial("com.pelnefen.game.ad.xiaomi.XiaoMiInterstitialAD");
            mAdSupportList.put("xiaomi", xiaomiADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.oppo.OppoADManager")) {
            AdClassMapping oppoADClassMapping = new AdClassMapping();
            oppoADClassMapping.setManager("com.pelnefen.game.ad.oppo.OppoADManager");
            oppoADClassMapping.setBanner("com.pelnefen.game.ad.oppo.OppoBannerAD");
            oppoADClassMapping.setSplash("com.pelnefen.game.ad.oppo.OppoSplashAD");
            oppoADClassMapping.setInterstitial("com.pelnefen.game.ad.oppo.OppoInterstitialAD");
            oppoADClassMapping.setVideo("com.pelnefen.game.ad.oppo.OppoVideoAD");
            mAdSupportList.put("oppo", oppoADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.vivo.VivoADManager")) {
            AdClassMapping vivoADClassMapping = new AdClassMapping();
            vivoADClassMapping.setManager("com.pelnefen.game.ad.vivo.VivoADManager");
            vivoADClassMapping.setBanner("com.pelnefen.game.ad.vivo.VivoBannerAD");
            vivoADClassMapping.setSplash("com.pelnefen.game.ad.vivo.VivoSplashAD");
            vivoADClassMapping.setInterstitial("com.pelnefen.game.ad.vivo.VivoInterstitialAD");
            mAdSupportList.put("vivo", vivoADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.baidu.BaiduADManager")) {
            AdClassMapping baiduADClassMapping = new AdClassMapping();
            baiduADClassMapping.setManager("com.pelnefen.game.ad.baidu.BaiduADManager");
            baiduADClassMapping.setBanner("com.pelnefen.game.ad.baidu.BaiduBannerAD");
            baiduADClassMapping.setSplash("com.pelnefen.game.ad.baidu.BaiduSplashAD");
            baiduADClassMapping.setInterstitial("com.pelnefen.game.ad.baidu.BaiduInterstitialAD");
            mAdSupportList.put("baidu", baiduADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.toutiao.ToutiaoADManager")) {
            AdClassMapping toutiaoADClassMapping = new AdClassMapping();
            toutiaoADClassMapping.setManager("com.pelnefen.game.ad.toutiao.ToutiaoADManager");
            toutiaoADClassMapping.setBanner("com.pelnefen.game.ad.toutiao.ToutiaoBannerAD");
            toutiaoADClassMapping.setSplash("com.pelnefen.game.ad.toutiao.ToutiaoSplashAD");
            toutiaoADClassMapping.setVideo("com.pelnefen.game.ad.toutiao.ToutiaoVideoAD");
            toutiaoADClassMapping.setInterstitial("com.pelnefen.game.ad.toutiao.ToutiaoInterstitialAD");
            mAdSupportList.put("toutiao", toutiaoADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.gdt.GDTADManager")) {
            AdClassMapping gdtADClassMapping = new AdClassMapping();
            gdtADClassMapping.setManager("com.pelnefen.game.ad.gdt.GDTADManager");
            gdtADClassMapping.setBanner("com.pelnefen.game.ad.gdt.GDTBannerAD");
            gdtADClassMapping.setSplash("com.pelnefen.game.ad.gdt.GDTSplashAD");
            gdtADClassMapping.setInterstitial("com.pelnefen.game.ad.gdt.GDTInterstitialAD");
            mAdSupportList.put("gdt", gdtADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.inmobi.InmobiADManager")) {
            AdClassMapping inmobiADClassMapping = new AdClassMapping();
            inmobiADClassMapping.setManager("com.pelnefen.game.ad.inmobi.InmobiADManager");
            inmobiADClassMapping.setBanner("com.pelnefen.game.ad.inmobi.InmobiBannerAD");
            inmobiADClassMapping.setSplash("com.pelnefen.game.ad.inmobi.InmobiSplashAD");
            inmobiADClassMapping.setVideo("com.pelnefen.game.ad.inmobi.InmobiVideoAD");
            inmobiADClassMapping.setInterstitial("com.pelnefen.game.ad.inmobi.InmobiInterstitialAD");
            mAdSupportList.put("inmobi", inmobiADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.applovin.AppLovinADManager")) {
            AdClassMapping applovinADClassMapping = new AdClassMapping();
            applovinADClassMapping.setManager("com.pelnefen.game.ad.applovin.AppLovinADManager");
            applovinADClassMapping.setBanner("com.pelnefen.game.ad.applovin.ApplovinBannerAD");
            applovinADClassMapping.setSplash("com.pelnefen.game.ad.applovin.ApplovinSplashAD");
            applovinADClassMapping.setVideo("com.pelnefen.game.ad.applovin.ApplovinVideoAD");
            applovinADClassMapping.setInterstitial("com.pelnefen.game.ad.applovin.ApplovinInterstitialAD");
            mAdSupportList.put("applovin", applovinADClassMapping);
        }

        // This platform registers only a manager and a video class.
        if (isExist("com.pelnefen.game.ad.muzhiwan.MzwADManager")) {
            AdClassMapping mzwADClassMapping = new AdClassMapping();
            mzwADClassMapping.setManager("com.pelnefen.game.ad.muzhiwan.MzwADManager");
            mzwADClassMapping.setVideo("com.pelnefen.game.ad.muzhiwan.MzwVideoAD");
            mAdSupportList.put("muzhiwan", mzwADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.lenovo.LenovoADManager")) {
            AdClassMapping lenovoADClassMapping = new AdClassMapping();
            lenovoADClassMapping.setManager("com.pelnefen.game.ad.lenovo.LenovoADManager");
            lenovoADClassMapping.setBanner("com.pelnefen.game.ad.lenovo.LenovoBannerAD");
            lenovoADClassMapping.setInterstitial("com.pelnefen.game.ad.lenovo.LenovoInterstitialAD");
            lenovoADClassMapping.setSplash("com.pelnefen.game.ad.lenovo.LenovoSplashAD");
            lenovoADClassMapping.setVideo("com.pelnefen.game.ad.lenovo.LenovoVideoAD");
            mAdSupportList.put("lenovo", lenovoADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.admob.AdmobADManager")) {
            AdClassMapping admobADClassMapping = new AdClassMapping();
            admobADClassMapping.setManager("com.pelnefen.game.ad.admob.AdmobADManager");
            admobADClassMapping.setBanner("com.pelnefen.game.ad.admob.AdmobBannerAD");
            admobADClassMapping.setInterstitial("com.pelnefen.game.ad.admob.AdmobInterstitialAD");
            admobADClassMapping.setVideo("com.pelnefen.game.ad.admob.AdmobVideoAD");
            mAdSupportList.put("admob", admobADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.ironsource.IronSourceADManager")) {
            AdClassMapping ironSourceADClassMapping = new AdClassMapping();
            ironSourceADClassMapping.setManager("com.pelnefen.game.ad.ironsource.IronSourceADManager");
            ironSourceADClassMapping.setBanner("com.pelnefen.game.ad.ironsource.IronSourceBannerAD");
            ironSourceADClassMapping.setInterstitial("com.pelnefen.game.ad.ironsource.IronSourceInterstitialAD");
            ironSourceADClassMapping.setVideo("com.pelnefen.game.ad.ironsource.IronSourceVideoAD");
            mAdSupportList.put("ironsource", ironSourceADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.unity.UnityADManager")) {
            AdClassMapping unityADClassMapping = new AdClassMapping();
            unityADClassMapping.setManager("com.pelnefen.game.ad.unity.UnityADManager");
            unityADClassMapping.setBanner("com.pelnefen.game.ad.unity.UnityBannerAD");
            unityADClassMapping.setInterstitial("com.pelnefen.game.ad.unity.UnityInterstitialAD");
            unityADClassMapping.setVideo("com.pelnefen.game.ad.unity.UnityVideoAD");
            mAdSupportList.put("unity", unityADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.mopub.MopubADManager")) {
            AdClassMapping mopubADClassMapping = new AdClassMapping();
            mopubADClassMapping.setManager("com.pelnefen.game.ad.mopub.MopubADManager");
            mopubADClassMapping.setBanner("com.pelnefen.game.ad.mopub.MopubBannerAD");
            mopubADClassMapping.setInterstitial("com.pelnefen.game.ad.mopub.MopubInterstitialAD");
            mopubADClassMapping.setVideo("com.pelnefen.game.ad.mopub.MopubVideoAD");
            mAdSupportList.put("mopub", mopubADClassMapping);
        }

        if (isExist("com.pelnefen.game.ad.reaper.ReaperADManager")) {
            AdClassMapping reaperADClassMapping = new AdClassMapping();
            reaperADClassMapping.setManager("com.pelnefen.game.ad.reaper.ReaperADManager");
            reaperADClassMapping.setBanner("com.pelnefen.game.ad.reaper.ReaperBannerAD");
            reaperADClassMapping.setVideo("com.pelnefen.game.ad.reaper.ReaperVideoAD");
            mAdSupportList.put("reaper", reaperADClassMapping);
        }

        // The TM entry holds only the manager class, which is enough for a "tm" strategy from the
        // remote policy to pass the support-list filter in loadNewAdConfig.
        if (isExist("com.pelnefen.game.ad.tm.TmADManager")) {
            AdClassMapping tmADClassMapping = new AdClassMapping();
            tmADClassMapping.setManager("com.pelnefen.game.ad.tm.TmADManager");
            mAdSupportList.put("tm", tmADClassMapping);
        }
        // Must come after every mapping is in place, because the policy callback keeps only
        // strategies whose names are already in mAdSupportList.
        loadNewAdConfig();
    }

    /**
     * Retries the load only while no successful response has arrived, then returns the flag as it
     * stands; if the callback has not run when the load call returns, this call reports false and
     * a later call sees the new value.
     */
    public boolean checkConfig() {
        if (!initSuccess) {
            loadNewAdConfig();
        }
        return initSuccess;
    }

    /**
     * Accepts a policy whose adstrategy string parses to a number below 5: "3" passes, "5" fails.
     * A null or non-numeric value makes parseInt throw NumberFormatException.
     */
    private boolean isNewPolicyValid(MgcAdNewPolicy policy) {
        return Integer.parseInt(policy.getAdstrategy()) < 5;
    }

    private boolean isPolicyValid(MgcAdPolicy policy) {
        switch (policy.getJointype()) {
            case 1:
                switch (policy.getJointype()) {
                    case 1:
                        if (!AdConst.AD_PLATFORMS_SDK.contains(policy.getName())) {
                            return false;
                        }
                        break;
                    case 2:
                        if (!AdConst.AD_PLATFORMS_API.contains(policy.getName())) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                break;
            default:
                return true;
        }
        return AdConst.AD_PLATFORMS_SDK.contains(policy.getName()) || AdConst.AD_PLATFORMS_API.contains(policy.getName());
    }

    /**
     * Requests the remote policy through MgcNewClient and handles the outcome in the callback
     * below; the debug log after the request runs when getNewAdConfig returns, which may be before
     * the callback.
     */
    public void loadNewAdConfig() {
        MgcNewClient.getNewAdConfig(mContext, new MgcNewClient.CallBack() {
            @Override
            public void onSuccess(MgcAdNewPolicy policy) {
                // A null or rejected policy leaves the previous mAdConfigs in place and posts no
                // adapter set-up.
                if (policy != null && isNewPolicyValid(policy)) {
                    mAdConfigs.clear();
                    for (MgcAdNewPolicy.AdStragtegy adStragtegy : policy.getAdstrategyinfo()) {
                        // Drops strategies whose name has no registered adapter. Example:
                        // strategies named oppo, foo and gdt, with only oppo and gdt adapters
                        // loaded, add two configs in that order.
                        if (mAdSupportList.containsKey(adStragtegy.getName())) {
                            mAdConfigs.add(AdManager.getAdConfig(adStragtegy));
                        }
                    }
                    // The list is refilled on the callback's thread, but adapters are built later
                    // on the main looper. The posted task sees whatever mAdConfigs holds when it
                    // runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initAdManager(mContext);
                        }
                    });
                }
                // Set on both the accepted and the rejected path, so checkConfig stops retrying
                // once any response has come back.
                initSuccess = true;
            }

            @Override
            public void onFail(String code, String error) {
                // A failed request only logs; initSuccess stays as it was, so checkConfig will try
                // again while it is false.
                LetoTrace.e(TAG, "get Ad config fail");
            }
        });
        LetoTrace.d(TAG, "load end....");
    }

    /**
     * Returns the active SDK config as it is; null until getCurrentAdConfig or nextAdConfig has
     * set it.
     */
    public AdConfig getActiveVideoAdConfig() {
        return mActiveSdkAdConfig;
    }

    /**
     * Linear search returning the first config whose platform equals the argument, or null when
     * none matches; each config's platform must be non-null or equals throws.
     */
    public AdConfig getAdConfig(String platform) {
        for (AdConfig config : mAdConfigs) {
            if (config.getPlatform().equals(platform)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Same match as getAdConfig, but it answers only whether a config exists.
     */
    private boolean hasAdConfig(String platform) {
        for (AdConfig config : mAdConfigs) {
            if (config.getPlatform().equals(platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the platform's manager through its public (Context, AdConfig) constructor. The new
     * object is not stored here, so the return value only tells whether construction finished; an
     * empty or unknown platform logs a warning and gives false, and any reflective or constructor
     * exception is printed and gives false.
     */
    public boolean initAdManager(String platform, Context context, AdConfig config) {
        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (classMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            // Class.forName also initializes the manager class, so its static initializers run on
            // first use.
            Class class_ad = Class.forName(classMapping.getManager());
            Constructor constructor_ad = class_ad.getConstructor(Context.class, AdConfig.class);
            constructor_ad.newInstance(context, config);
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
     * Same as the Context overload, except that the Activity is passed in the Context slot of the
     * constructor.
     */
    public boolean initAdManager(String platform, Activity activity, AdConfig config) {

        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (classMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            Class class_ad = Class.forName(classMapping.getManager());
            Constructor constructor_ad = class_ad.getConstructor(Context.class, AdConfig.class);
            constructor_ad.newInstance(activity, config);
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
     * Builds a banner from the platform's banner class through its (Context, ViewGroup, String,
     * String, int, IAdListener) constructor, with the Activity in the Context slot. Returns null
     * for an empty or unregistered platform and whenever a step throws, including a mapping with
     * no banner class name, since Class.forName(null) throws NullPointerException.
     */
    public BaseAd getBannerAd(String platform, Activity activity, ViewGroup containerView, String appId, String posId,
                              int adActionType, IAdListener listener) {

        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (null == classMapping) return null;
        String className = classMapping.getBanner();
        try {
            Class class_ad = Class.forName(className);
            Constructor constructor_ad = class_ad.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);
            // The cast needs the banner class to be a BaseAd; otherwise the ClassCastException is
            // caught by the last handler and null is returned.
            return (BaseAd) constructor_ad.newInstance(activity, containerView, appId, posId, adActionType, listener);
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
     * Takes the platform, app id and banner position from the active config; with no active config
     * the platform is null, so the call below returns null before any reflection.
     */
    public BaseAd getBannerAd(Activity activity, ViewGroup containerView, int adApiType, IAdListener listener) {
        String platform = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getPlatform() : null;
        String appId = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getApp_id() : "";
        String posId = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getBanner_pos_id() : "";
        return getBannerAd(platform, activity, containerView, appId, posId, adApiType, listener);
    }


    /**
     * Unlike getBannerAd, reads the platform, app id and splash position straight from the active
     * config, returning null when none is active, its platform is unregistered, or construction
     * fails.
     */
    public BaseAd getSplashAd(Activity activity, ViewGroup containerView, int adApiType, IAdListener listener) {
        AdClassMapping classMapping = null;
        if (mActiveSdkAdConfig != null) {
            classMapping = mAdSupportList.get(mActiveSdkAdConfig.getPlatform());
        }
        if (null == classMapping) return null;
        String className = classMapping.getSplash();
        try {
            Class class_ad = Class.forName(className);
            Constructor constructor_ad = class_ad.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IAdListener.class);
            return (BaseAd) constructor_ad.newInstance(activity, containerView, mActiveSdkAdConfig.getApp_id(), mActiveSdkAdConfig.getSplash_pos_id(), adApiType, listener);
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
     * Same reflective build as getBannerAd but for the video class, with an IVideoAdListener in
     * the last constructor slot and a BaseVideoAd result; null for an empty or unknown platform or
     * on any failure.
     */
    public BaseVideoAd getVideoAd(String platform, Activity activity, ViewGroup containerView, String appId, String posId,
                                  int adApiType, IVideoAdListener listener) {
        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (null == classMapping) return null;
        String className = classMapping.getVideo();
        try {
            Class class_ad = Class.forName(className);
            Constructor constructor_ad = class_ad.getConstructor(Context.class, ViewGroup.class, String.class, String.class, int.class, IVideoAdListener.class);
            return (BaseVideoAd) constructor_ad.newInstance(activity, containerView, appId, posId, adApiType, listener);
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
     * Starts from the regular video position. Example: adApiType 2 with a non-empty horizontal id
     * takes the horizontal id; adApiType 2 with an empty horizontal id, or any other type, keeps
     * the regular id.
     */
    public BaseVideoAd getVideoAd(Activity activity, ViewGroup containerView, int adApiType, IVideoAdListener listener) {
        String platform = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getPlatform() : null;
        String appId = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getApp_id() : "";
        String posId = (mActiveSdkAdConfig != null) ? mActiveSdkAdConfig.getVideo_pos_id() : "";
        // type 2 uses the horizontal video position when one is configured
        if (adApiType == 2 && mActiveSdkAdConfig != null && !TextUtils.isEmpty(mActiveSdkAdConfig.getVideo_horizontal_pos_id())) {
            posId = mActiveSdkAdConfig.getVideo_horizontal_pos_id();
        }
        return getVideoAd(platform, activity, containerView, appId, posId, adApiType, listener);
    }

    /**
     * Mapping for the active config's platform, or null when no config is active or its platform
     * is not registered.
     */
    public AdClassMapping getAdClass() {
        if (mActiveSdkAdConfig != null) {
            return mAdSupportList.get(mActiveSdkAdConfig.getPlatform());
        }
        return null;
    }


    /**
     * Returns the live list, not a copy, so changes made by the caller affect every lookup here.
     */
    public List<AdConfig> getAdConfigs() {
        return mAdConfigs;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect every factory and
     * lifecycle call here.
     */
    public HashMap<String, AdClassMapping> getAdPlatformConfigs() {
        return mAdSupportList;
    }

    /**
     * Probes by loading and initializing the class. Any Exception, such as ClassNotFoundException,
     * counts as absent; Errors such as NoClassDefFoundError are not caught and reach the caller.
     */
    public boolean isExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Constructs a manager for each config whose platform is registered, in list order; a failure
     * is printed by the single-platform overload and does not stop the loop. This is the step
     * posted to the main looper after a policy is accepted.
     */
    public void initAdManager(Context context) {
        for (AdConfig config : mAdConfigs) {
            String platform = config.getPlatform();

            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + config.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + config.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + config.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + config.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== HorizontalVideoId:" + config.getVideo_horizontal_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + config.getInterstitial_pos_id());
                initAdManager(platform, context, config);
            }
        }
    }

    /**
     * Activity version of the loop above; it omits the horizontal video log line but otherwise
     * behaves the same.
     */
    public void initAdManager(Activity activity) {
        for (AdConfig config : mAdConfigs) {
            String platform = config.getPlatform();

            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + config.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + config.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + config.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + config.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + config.getInterstitial_pos_id());
                initAdManager(platform, activity, config);
            }
        }
    }

    /**
     * Makes the config at adConfigIndex active and returns it; throws IndexOutOfBoundsException
     * when the list is empty or the index is past its end.
     */
    public AdConfig getCurrentAdConfig() {
        mActiveSdkAdConfig = mAdConfigs.get(adConfigIndex);
        return mActiveSdkAdConfig;

    }

    /**
     * Advances to the next config and makes it active, or returns null once the list is used up.
     * It never returns the config at index 0; only getCurrentAdConfig selects that one.
     */
    public AdConfig nextAdConfig() {
        if (mAdConfigs == null || mAdConfigs.size() == 0) {
            LetoTrace.w(TAG, "no ad configs");
            return null;
        }
        // Example with three configs and the index at 0: successive calls return configs 1 and 2,
        // then the third call moves the index to 3, resets it to 0 and returns null.
        adConfigIndex++;
        if (adConfigIndex == mAdConfigs.size()) {
            adConfigIndex = 0;
            // The wrap resets the index but leaves mActiveSdkAdConfig on the last config, so the
            // next getCurrentAdConfig call brings back the first one.
            return null;
        }
        mActiveSdkAdConfig = mAdConfigs.get(adConfigIndex);
        return mActiveSdkAdConfig;
    }


    /**
     * Sends a resume to the manager of every registered platform in config order; each
     * per-platform result is ignored.
     */
    public void onResume(Activity activity) {
        for (AdConfig config : mAdConfigs) {
            String platform = config.getPlatform();

            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + config.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + config.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + config.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + config.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + config.getInterstitial_pos_id());
                onResume(platform, activity, config.getApp_id());
            }
        }
    }

    /**
     * Loads the manager class, calls its public getInstance with the class object as receiver,
     * which Method.invoke ignores for a static method, and calls onResume on the result. Returns
     * false for an unknown platform, a null instance, or any thrown exception, including a manager
     * that is not a BaseADManager.
     */
    public boolean onResume(String platform, Activity activity, String appId) {
        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (classMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            Class class_ad = Class.forName(classMapping.getManager());
            Method method_ad = class_ad.getMethod("getInstance");
            Object object_ad = method_ad.invoke(class_ad);
            if (object_ad == null) return false;
            ((BaseADManager) object_ad).onResume();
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
     * Sends a pause to the manager of every registered platform in config order; each per-platform
     * result is ignored.
     */
    public void onPause(Activity activity) {
        for (AdConfig config : mAdConfigs) {
            String platform = config.getPlatform();

            if (mAdSupportList.containsKey(platform)) {
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== AppId:" + config.getApp_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== BannerId:" + config.getBanner_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== SplashId:" + config.getSplash_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== VideoId:" + config.getVideo_pos_id());
                LetoTrace.d(TAG, "ad mangager set ad platform: " + platform + "===== InterstitialId:" + config.getInterstitial_pos_id());
                onPause(platform, activity, config.getApp_id());
            }
        }
    }

    /**
     * Mirrors the single-platform onResume: fetches the manager through its static getInstance and
     * calls onPause on it, returning false for an unknown platform, a null instance or any
     * exception.
     */
    public boolean onPause(String platform, Activity activity, String appId) {
        AdClassMapping classMapping = null;
        if (!TextUtils.isEmpty(platform)) {
            classMapping = mAdSupportList.get(platform);
        }
        if (classMapping == null) {
            LetoTrace.w(TAG, "init ad fail !");
            return false;
        }
        try {
            Class class_ad = Class.forName(classMapping.getManager());
            Method method_ad = class_ad.getMethod("getInstance");
            Object object_ad = method_ad.invoke(class_ad);
            if (object_ad == null) return false;
            ((BaseADManager) object_ad).onPause();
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
     * True only when the TM manager class was found and the count is above 0. Example: five
     * tmAdShowed calls after init bring the count to 0, and this then returns false.
     */
    public boolean isValidTmAd() {
        return suppertTmAd && tmAdValidNumer > 0;
    }

    /**
     * Stops at 0, so further calls never make the count negative.
     */
    public void tmAdShowed() {
        if (tmAdValidNumer > 0) {
            tmAdValidNumer--;
        }
    }

    /**
     * Constructs the TM manager through its (Context) constructor without keeping the instance;
     * returns false and prints the trace on any failure.
     */
    public boolean initTmADManager(Context context) {

        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Constructor constructor_ad = class_ad.getConstructor(Context.class);
            constructor_ad.newInstance(context);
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
     * Calls the TM class's loadTmVideoAd(Context, IAdCallback) with the class object as receiver,
     * so the target has to be static for the call to succeed. Every failure is printed and
     * swallowed, and this method gives no result of its own.
     */
    public void loadTmVideoAd(Context context, IAdCallback adCallback) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("loadTmVideoAd", Context.class, IAdCallback.class);
            method_ad.invoke(class_ad, context, adCallback);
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
     * Calls the TM class's static reportTmVideoAdShow(Context) the same way; errors are printed
     * and ignored.
     */
    public void reportTmVideoAdShow(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmVideoAdShow", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static reportTmVideoAdClick(Context); errors are printed and ignored.
     */
    public void reportTmVideoAdClick(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmVideoAdClick", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static reportTmAdAppDownloadStart(Context); errors are printed and
     * ignored.
     */
    public void reportTmAdAppDownloadStart(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmAdAppDownloadStart", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static reportTmAdAppDownloadSucceed, passing the package name through
     * as the second argument; errors are printed and ignored.
     */
    public void reportTmAdAppDownloadSucceed(Context context, String packageName) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmAdAppDownloadSucceed", Context.class, String.class);
            method_ad.invoke(class_ad, context, packageName);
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
     * Calls the TM class's static reportTmAdAppInstallSucceed(Context); errors are printed and
     * ignored.
     */
    public void reportTmAdAppInstallSucceed(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmAdAppInstallSucceed", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static reportTmAdAppActive(Context); errors are printed and ignored.
     */
    public void reportTmAdAppActive(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("reportTmAdAppActive", Context.class);
            method_ad.invoke(class_ad, context);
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
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("getTmTaskList", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static submitTmTaskList(Context); errors are printed and ignored.
     */
    @Keep
    public void submitTmTaskList(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("submitTmTaskList", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Calls the TM class's static checkTmTaskList(Context); errors are printed and ignored.
     */
    @Keep
    public void checkTmTaskList(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("checkTmTaskList", Context.class);
            method_ad.invoke(class_ad, context);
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
     * Returns the TM class's getTmRecentTaskNumber(Context) result unboxed from Integer, or 0 on
     * any failure, including a null result, whose unboxing throws NullPointerException inside the
     * try.
     */
    @Keep
    public int getTmTaskSize(Context context) {
        try {
            Class class_ad = Class.forName(AD_TM_CLASS);
            Method method_ad = class_ad.getMethod("getTmRecentTaskNumber", Context.class);
            return (Integer) method_ad.invoke(class_ad, context);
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

}

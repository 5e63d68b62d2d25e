package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * An ad of one provider shown in a container (banner, interstitial, splash, feed). The position id
 * is the config's one for its adType; subclasses set up the provider's SDK in onInit().
 */
public abstract class BaseAd {
    protected Context mContext;
    protected ViewGroup mContainer;
    protected AdConfig mAdCfg;
    protected String mPosId;
    protected String mPlatform;
    protected IAdListener mAdListener;
    protected boolean mFailed;

    public BaseAd(Context context, ViewGroup container, AdConfig adCfg, int loadStrategy, IAdListener adListener) {
        mContext = context;
        mContainer = container;
        mAdCfg = adCfg;
        mAdListener = adListener;
        mPlatform = adCfg.getPlatform();
        mPosId = posIdOf(adCfg);
        onInit();
    }

    static String posIdOf(AdConfig cfg) {
        switch (cfg.adType) {
            case 0: return cfg.banner_pos_id;
            case 1: return cfg.interstitial_pos_id;
            case 4: return cfg.splash_pos_id;
            case 5: return cfg.video_pos_id;
            case 11: return cfg.video_horizontal_pos_id;
            case 12: return cfg.feed_pos_id;
            default: return null;
        }
    }

    protected abstract void onInit();

    public abstract void show();

    public abstract void load();

    public abstract void destroy();
}

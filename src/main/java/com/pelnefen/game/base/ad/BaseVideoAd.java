package com.pelnefen.game.base.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * A rewarded video ad of one provider; the position id is the config's video one (horizontal for
 * adType 11). Subclasses set up the provider's SDK in onInit().
 */
public abstract class BaseVideoAd {
    protected Context mContext;
    protected String mPosId;
    protected String mPlatform;
    protected IVideoAdListener mVideoAdListener;

    public BaseVideoAd(Context context, ViewGroup container, AdConfig adCfg, int loadStrategy, IVideoAdListener videoAdListener) {
        mContext = context;
        mVideoAdListener = videoAdListener;
        mPlatform = adCfg.getPlatform();
        mPosId = BaseAd.posIdOf(adCfg);
        onInit();
    }

    protected abstract void onInit();

    public abstract void show();

    public abstract void load();

    public abstract void destroy();

    protected boolean mFailed;
    protected int mActionType;

    public boolean isFailed() {
        return mFailed;
    }

    /** What a click on the ad does (the provider's action type); 0 when it doesn't say. */
    public int getActionType() {
        return mActionType;
    }

    /** Hands a preloaded ad to its new user. */
    public void setVideoAdListener(IVideoAdListener listener) {
        mVideoAdListener = listener;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}

package com.pelnefen.game.base.ad;

import android.content.Context;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * A preloaded rewarded video ad, portrait or landscape, kept by AdPreloader until a caller takes it.
 */
public class RewardedVideoCacheItem extends FeedCacheItem implements IVideoAdListener {
    public RewardedVideoCacheItem(Context context, AdConfig adCfg) {
        super(context, adCfg);
    }

    public void load(boolean landscape) {
        start(AdManager.getInstance().getVideoAd(_ctx, _adCfg, null, landscape ? 2 : 1, this));
    }

    @Override
    public void onVideoStart(String platform) {
    }

    @Override
    public void onVideoComplete(String platform) {
    }

    @Override
    public void onVideoPause(String platform) {
    }

    public BaseVideoAd getVideoAd() {
        return (BaseVideoAd) _ad;
    }
}

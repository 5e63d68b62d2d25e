package com.pelnefen.game.base.ad;

import android.content.Context;

import com.pelnefen.game.base.ad.bean.AdConfig;

/**
 * A preloaded interstitial ad kept by AdPreloader until a caller takes it.
 */
public class InterstitialCacheItem extends FeedCacheItem {
    public InterstitialCacheItem(Context context, AdConfig adCfg) {
        super(context, adCfg);
    }

    public void load() {
        start(AdManager.getInstance().getInterstitialAD(_ctx, _adCfg, null, 1, this));
    }

    public void reuse(BaseAd ad) {
        reuse(ad, null);
    }
}

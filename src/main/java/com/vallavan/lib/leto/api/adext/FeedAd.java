package com.vallavan.lib.leto.api.adext;

import com.pelnefen.game.base.ad.BaseFeedAd;

/** A loaded feed ad handed out by ApiContainer: its id, the provider's ad and the view it draws into. */
public class FeedAd {
    private final int mAdId;
    private final BaseFeedAd mAd;
    private final FeedAdView mView;

    public FeedAd(int adId, BaseFeedAd ad, FeedAdView view) {
        mAdId = adId;
        mAd = ad;
        mView = view;
    }

    public int getAdId() {
        return mAdId;
    }

    public FeedAdView getView() {
        return mView;
    }

    public void destroy() {
        mView.removeFromSuperview();
        mAd.destroy();
    }
}

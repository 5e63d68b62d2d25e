package com.vallavan.lib.leto.api.adext;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnefen.game.base.ad.BaseFeedAd;
import com.pelnefen.game.base.ad.bean.AdConfig;

/** The feed-ad part of an ExtendedAdView: hidden until its feed ad has loaded, then shows it. */
public class ExtraView extends FrameLayout {
    public ExtraView(Context context) {
        super(context);
    }

    public static ExtraView create(Context context, int adId, int styleId, ExtendedAd.Style style) {
        return new ExtraView(context);
    }

    public void preShow() {
        setVisibility(View.INVISIBLE);
    }

    public void onExtraAdLoaded(AdConfig adConfig, BaseFeedAd feedAd) {
        setVisibility(View.VISIBLE);
        feedAd.show();
    }
}

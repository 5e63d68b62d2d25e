// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner ad view: shows a plain placeholder ad and reports it shown once it is on screen, or an
 * error for a position id it has no ad for; a click is reported as a click.
 */
public class AdView extends FrameLayout {
    private final String posId;
    private AdBannerListener listener;

    public AdView(Context context, String posId) {
        super(context);
        this.posId = posId;
        if (SplashAdView.hasAd(posId)) {
            addView(SplashAdView.placeholder(context, "AD " + posId));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClick();
                }
            });
        }
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener == null) return;
        if (SplashAdView.hasAd(posId)) {
            listener.onAdShow(this);
        } else {
            listener.onAdError("no ad for position " + posId);
        }
    }
}

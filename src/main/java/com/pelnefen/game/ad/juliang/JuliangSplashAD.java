/*
 * Wraps a SplashAdView for BaseAd. onInit builds a listener that relays show, click, failure and
 * dismiss events to mAdListener with mPlatform, then creates the view in one call from mContext,
 * mContainer, mPosId and that listener. load and show only log, so every later event reaches the
 * caller through the listener given at construction. destroy clears the container.
 */
package com.pelnefen.game.ad.juliang;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.uniplay.adsdk.SplashAdListener;
import com.uniplay.adsdk.SplashAdView;

/**
 * juliang splash AD
 */
@Keep
public class JuliangSplashAD extends BaseAd {
    private static final String TAG = JuliangSplashAD.class.getSimpleName();
    /**
     * Assigned in onInit but not read by any method here after construction.
     */
    SplashAdView splashAD;
    SplashAdListener splashAdListener;

    public JuliangSplashAD(Context context, ViewGroup container, AdConfig adConfig, int strategy, IAdListener adListener) {
        super(context, container, adConfig, strategy, adListener);

    }

    @Override
    protected void onInit() {
        splashAdListener = new SplashAdListener() {
            @Override
            public void onSplashAdShow() {
                LetoTrace.d(TAG, "onAdShow");
                if (mAdListener != null) {
                    mAdListener.onPresent(mPlatform);
                }
            }

            @Override
            public void onSplashAdClick() {
                LetoTrace.d(TAG, "onAdShow");
                if (mAdListener != null) {
                    mAdListener.onClick(mPlatform);
                }
            }

            @Override
            public void onSplashAdFailed(String msg) {
                LetoTrace.d(TAG, "onSplashAdFailed: " + msg);
                if (mAdListener != null) {
                    mAdListener.onFailed(mPlatform, msg);
                }
            }

            // Dismiss is forwarded as onDismissed, the only close signal this adapter passes on.
            @Override
            public void onSplashAdDismiss() {
                LetoTrace.d(TAG, "onSplashAdDismiss: ");
                if (mAdListener != null) {
                    mAdListener.onDismissed(mPlatform);
                }
            }
        };
        try {
            // Container and listener are both handed over at construction, so mContainer must
            // already be set when onInit runs; a Throwable here leaves splashAD null and reports
            // "init fail..".
            splashAD = new SplashAdView(mContext, mContainer, mPosId, splashAdListener);
        } catch (Throwable e) {
            if (mAdListener != null) {
                mAdListener.onFailed(mPlatform, "init fail..");
            }
        }

    }

    @Override
    public void show() {

        try {
            // show has no work of its own; the log call is its only step.
            LetoTrace.d(TAG, "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        LetoTrace.d(TAG, "load");

    }

    @Override
    public void destroy() {

        try {
            if (mContainer != null) {
                // Removes whatever views the container holds; splashAD itself keeps its reference.
                mContainer.removeAllViews();

            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}

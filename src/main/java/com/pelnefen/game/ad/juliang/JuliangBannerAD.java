/*
 * Adapts an AdView banner to the BaseAd contract. onInit builds a listener that forwards show,
 * click and error callbacks to mAdListener tagged with mPlatform, then creates the AdView for
 * mPosId. load reports one loaded ad as soon as that view exists, show makes the view the
 * container's only child, and destroy empties the container and drops the view. onInit must have
 * created adView before load or show; otherwise adView is null and both do nothing.
 */
package com.pelnefen.game.ad.juliang;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;

/**
 * juliang banner AD
 */
@Keep
public class JuliangBannerAD extends BaseAd {
    private static final String TAG = JuliangBannerAD.class.getSimpleName();
    /**
     * Null until onInit succeeds and again after destroy; load and show check it before every use.
     */
    AdView adView;
    AdBannerListener bannerAdListener;


    public JuliangBannerAD(Context context, ViewGroup container, AdConfig adConfig, int loadStrategy, IAdListener adListener) {
        super(context, container, adConfig, loadStrategy, adListener);

    }

    @Override
    protected void onInit() {
        bannerAdListener = new AdBannerListener() {
            @Override
            public void onAdShow(Object o) {
                LetoTrace.d(TAG, "onAdShow");
                if (mAdListener != null) {
                    mAdListener.onPresent(mPlatform);
                }
            }

            @Override
            public void onAdClick() {
                LetoTrace.d(TAG, "onAdShow");
                if (mAdListener != null) {
                    mAdListener.onClick(mPlatform);
                }
            }

            @Override
            public void onAdError(String msg) {
                LetoTrace.d(TAG, "onAdError");
                if (mAdListener != null) {
                    mAdListener.onFailed(mPlatform, msg);
                }

            }
        };
        // Throwable rather than Exception is caught, so even an Error raised while building the
        // view becomes an "init fail.." report instead of a crash, and adView stays null.
        try {
            adView = new AdView(mContext, mPosId);
            adView.setAdListener(bannerAdListener);

        } catch (Throwable e) {
            if (mAdListener != null) {
                mAdListener.onFailed(mPlatform, "init fail..");
            }
        }

    }

    @Override
    public void show() {

        try {
            if (mContainer != null) {
                // addView throws if adView already has a parent, so removing all children first
                // lets show run again with the same view.
                mContainer.removeAllViews();
                if (adView != null) {
                    mContainer.addView(adView);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void load() {
        LetoTrace.d(TAG, "load");

        try {
            if (adView != null) {
                if (null != mAdListener) {
                    // No request is made here; success only means the view was created in onInit,
                    // and the count passed is always 1.
                    mAdListener.onAdLoaded(mPlatform, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void destroy() {

        try {
            if (mContainer != null) {
                mContainer.removeAllViews();

            }

            // Clearing the reference turns later load and show calls into no-ops until onInit
            // creates a new view.
            adView = null;
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}

/*
 * Bridges the VideoAd calls to BaseVideoAd listeners and adds its own load timeout. onInit creates
 * the Handler and a VideoAdListener, then passes that listener with mPosId to VideoAd.f().a. load
 * marks a request in flight, calls VideoAd.f().h() and posts a timeout check. The ready and failed
 * callbacks update the loaded and loading flags and cancel that check, which reports failure only
 * while still loading and not loaded. show plays only when VideoAd.f().i() is true, and destroy
 * resets the flags and cancels the check.
 */
package com.pelnefen.game.ad.juliang;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

/**
 * juliang video AD
 */
@Keep
public class JuliangVideoAD extends BaseVideoAd {
    private static final String TAG = JuliangVideoAD.class.getSimpleName();
    VideoAdListener juliangVideoAdListener;

    public JuliangVideoAD(Context context, ViewGroup mContainer, AdConfig adConfig, int loadStrategy, IVideoAdListener videoAdListener) {
        super(context, mContainer, adConfig, loadStrategy, videoAdListener);

    }

    @Override
    protected void onInit() {
        // Handler() binds to the Looper of the thread running onInit, so the timeout later runs on
        // that thread; without a Looper this constructor throws.
        mHandler = new Handler();

        juliangVideoAdListener = new VideoAdListener() {
            @Override
            public void onVideoAdReady() {
                LetoTrace.d(TAG, "onVideoAdReady");
                loaded = true;
                loading = false;
                // Cancels the check posted by load, so a ready ad is never followed by a "load
                // time out" failure.
                if (null != mHandler) {
                    mHandler.removeCallbacks(_timeoutRunnable);
                }
                if (mVideoAdListener != null) {
                    mVideoAdListener.onAdLoaded(mPlatform, 1);
                }

            }

            @Override
            public void onVideoAdStart() {
                LetoTrace.d(TAG, "onVideoAdStart");
                // One start event yields two notifications, onPresent then onVideoStart.
                if (mVideoAdListener != null) {
                    mVideoAdListener.onPresent(mPlatform);
                }
                if (mVideoAdListener != null) {
                    mVideoAdListener.onVideoStart(mPlatform);
                }
            }

            @Override
            public void onVideoAdFailed(String msg) {
                LetoTrace.d(TAG, "onVideoAdFailed: " + msg);
                loaded = false;
                loading = false;
                if (null != mHandler) {
                    // Failure cancels the pending load timeout too, so it cannot fire during a
                    // later load.
                    mHandler.removeCallbacks(_timeoutRunnable);
                }
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mPlatform, msg);
                }
            }

            @Override
            public void onVideoAdComplete() {
                LetoTrace.d(TAG, "onVideoComplete");
                if (mVideoAdListener != null) {
                    mVideoAdListener.onVideoComplete(mPlatform);
                }
            }

            // Progress values are ignored and not forwarded.
            @Override
            public void onVideoAdProgress(int current, int total) {

            }

            @Override
            public void onVideoAdClose() {
                // With loading false, a timeout check that still runs finds nothing to report.
                loaded = false;
                loading = false;
                LetoTrace.d(TAG, "onVideoAdClose");
                if (mVideoAdListener != null) {
                    mVideoAdListener.onDismissed(mPlatform);
                }
            }

        };
        try {
            // Throwable is caught so an Error from this call becomes an "init fail..." report
            // rather than a crash.
            VideoAd.f().a(mContext, mPosId, juliangVideoAdListener);
        } catch (Throwable e) {
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mPlatform, "init fail...");
            }
        }

    }

    @Override
    public void show() {
        try {
            showVideoAd();
        } catch (Exception e) {
            e.printStackTrace();
            // Flags are reset before onFailed, so the listener sees an idle instance.
            loading = false;
            loaded = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mPlatform, "show exception");
            }
        }
    }

    private Handler mHandler;
    /**
     * loading marks a request in flight and loaded a ready ad; only loading true with loaded false
     * lets the timeout report failure.
     */
    boolean loaded = false;
    boolean loading = false;
    /**
     * Delay in milliseconds between load and the timeout check: 10000 ms is 10 seconds.
     */
    int TIMEOUT = 10000;

    private Runnable _timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LetoTrace.d(TAG, "time out check...");
            LetoTrace.d(TAG, "loaded: " + loaded + "-----loading:" + loading);
            // Example: load sets loading true; if neither ready nor failed arrives within 10 s,
            // loaded is false and loading true, so onFailed("load time out") fires once and both
            // flags reset. After onVideoAdReady loaded is true and the check stays silent.
            if (!loaded && loading) {
                loaded = false;
                loading = false;
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mPlatform, "load time out");
                }
            }
        }
    };

    @Override
    public void load() {
        LetoTrace.d(TAG, "load");
        try {
            // Set before the calls below; if VideoAd.f().h() throws, or mHandler is still null
            // because onInit has not run, the catch resets both flags and reports "load
            // exception".
            loading = true;
            VideoAd.f().h();
            mHandler.postDelayed(_timeoutRunnable, TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            loaded = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mPlatform, "load exception");
            }
        }

    }

    @Override
    public void destroy() {
        try {
            loading = false;
            loaded = false;
            if (null != mHandler) {
                // Stops a pending timeout from reporting failure after destroy.
                mHandler.removeCallbacks(_timeoutRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Called only from show, whose catch turns any exception thrown here into a "show exception"
     * failure.
     */
    private void showVideoAd() {
        if (VideoAd.f().i()) {
            // The play call is made only after VideoAd.f().i() returned true; the flags are left
            // as they are.
            VideoAd.f().j();
        } else {
            //点击的时候如果没有缓存，直接失败
            loading = false;
            loaded = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mPlatform, "the ad is unready");
            }
        }
    }

}

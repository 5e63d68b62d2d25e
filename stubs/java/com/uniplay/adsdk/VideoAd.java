// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The rewarded video: f() the SDK's one instance, a() sets the position and listener, h() loads
 * (ready, or failed for a position id it has no ad for), i() tells whether it is ready, j() plays
 * it: started, then after its length completed and closed. It draws no video.
 */
public class VideoAd {
    /** The length of the placeholder video. */
    public static final long VIDEO_MS = 15000;
    private static VideoAd instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String posId;
    private VideoAdListener listener;
    private boolean ready;

    public static synchronized VideoAd f() {
        if (instance == null) instance = new VideoAd();
        return instance;
    }

    public VideoAd a(Context context, String posId, VideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
        this.ready = false;
        return this;
    }

    public void h() {
        final VideoAdListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = SplashAdView.hasAd(posId);
                if (ready) {
                    l.onVideoAdReady();
                } else {
                    l.onVideoAdFailed("no ad for position " + posId);
                }
            }
        });
    }

    public boolean i() {
        return ready;
    }

    public void j() {
        final VideoAdListener l = listener;
        ready = false;
        l.onVideoAdStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdProgress((int) VIDEO_MS, (int) VIDEO_MS);
                l.onVideoAdComplete();
                l.onVideoAdClose();
            }
        }, VIDEO_MS);
    }
}

// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A splash ad: puts a plain placeholder ad into the container, reports it shown once it has
 * "loaded", and dismissed when its countdown ends or it is clicked. A position id it has no ad for
 * (empty, or starting with "fail") is reported failed instead, once the load is over.
 */
public class SplashAdView {
    /** How long loading the ad takes. */
    public static final long LOAD_MS = 500;
    /** How long the ad stays before it dismisses itself. */
    public static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAdView(Context context, ViewGroup container, final String posId, final SplashAdListener listener) {
        if (!hasAd(posId)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdFailed("no ad for position " + posId);
                }
            }, LOAD_MS);
            return;
        }
        TextView ad = placeholder(context, "AD\n" + posId);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                listener.onSplashAdClick();
                listener.onSplashAdDismiss();
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdShow();
            }
        }, LOAD_MS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdDismiss();
            }
        }, LOAD_MS + SHOW_MS);
    }

    static boolean hasAd(String posId) {
        return posId != null && !posId.isEmpty() && !posId.startsWith("fail");
    }

    /** The placeholder ad: white text on a solid orange block. */
    static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(230, 110, 20));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}

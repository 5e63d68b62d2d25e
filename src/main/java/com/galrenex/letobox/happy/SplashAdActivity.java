/*
 * Shows a splash screen that tries to display one splash ad, then closes itself when the ad is
 * dismissed, or after a short delay when there is no config, no ad object, or a load failure.
 * onCreate binds the placeholder image and ad container, hides the app container, then calls
 * loadSplashAd. The ad listener callbacks swap the placeholder for the ad container by posting to
 * the main handler. Closing goes through finishHandler's delayed message, except on dismissal,
 * which calls finish directly. onResume and onPause forward lifecycle events to TeaAgent only when
 * a manifest meta value is positive.
 */
package com.galrenex.letobox.happy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallavan.lib.leto.api.ad.MainHandler;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.ss.android.common.applog.TeaAgent;

public class SplashAdActivity extends AppCompatActivity {
    private static final String TAG = SplashAdActivity.class.getSimpleName();
    private FrameLayout adContainer;
    private ImageView splashHolder;
    private FrameLayout appContainer;

    /**
     * Any message finishes the activity, whatever its what value; it runs on the main looper so
     * delayed closes reach the UI thread.
     */
    private Handler finishHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
    private BaseAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        adContainer = (FrameLayout) findViewById(R.id.splash_ad_container);
        appContainer = (FrameLayout) findViewById(R.id.splash_app_container);
        // Hidden here and never shown again anywhere in this class.
        appContainer.setVisibility(View.GONE);
        loadSplashAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Applog tracking runs only when this meta-data integer is above zero.
        boolean enableTTApplog = BaseAppUtil.getMetaIntValue(this, "TOUTIAO_APPLOG_APP_ID") > 0;
        if (enableTTApplog) {
            TeaAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same test as in onResume, so TeaAgent pause and resume calls stay paired.
        boolean enableTTApplog = BaseAppUtil.getMetaIntValue(this, "TOUTIAO_APPLOG_APP_ID") > 0;
        if (enableTTApplog) {
            TeaAgent.onPause(this);
        }

    }

    public void loadSplashAd() {
        AdConfig config = AdManager.getInstance().getActiveSplashAdConfig(true);
        if (config == null) {
            // Without an active config, the placeholder stays on screen for 2000 ms and then the
            // activity closes.
            finishHandler.sendEmptyMessageDelayed(0, 2000);
            return;
        }

        // Requests a single ad rendered into adContainer; each view change in the callbacks is
        // posted to the main handler.
        splashAd = AdManager.getInstance().getSplashAD(this, config, adContainer, 1, new IAdListener() {
            @Override
            public void onAdLoaded(String from, int adNum) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adContainer != null) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        if (splashHolder != null) {
                            splashHolder.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onPresent(String from) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        splashHolder.setVisibility(View.GONE);
                        if (adContainer != null) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onDismissed(String from) {
                // Dismissal closes at once, without the delay used on the other exit paths.
                finish();
            }

            @Override
            public void onFailed(String from, String msg) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adContainer != null) {
                            adContainer.setVisibility(View.GONE);
                        }
                        // A failure closes after 1000 ms, sooner than the 2000 ms used when no
                        // config or ad exists.
                        finishHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
            }

            @Override
            public void onClick(String from) {

            }

            @Override
            public void onStimulateSuccess(String from) {

            }
        });
        if (splashAd != null) {
            splashAd.show();
        } else {
            // When the factory returns null, this uses the same 2000 ms fallback as a missing
            // config.
            finishHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}

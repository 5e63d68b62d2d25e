/*
 * Builds a full-screen ad player entirely in code and reports the outcome through
 * ConfirmDialogListener. The constructor gives the provider the ad, the VideoView and itself as
 * listener, then starts playback and a one-second tick that counts down only while the provider
 * reports playing. The close button, a missing video and a playback error all end through one path
 * guarded by mDone, so the listener hears at most one of close, cancel or error, while click may
 * repeat.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.api.ad.AdViewVideoProvider;

/**
 * Plays an API or default video ad full screen: the video, a count-down, the ad's picture and
 * title (a tap on them is the ad's click), and a close button. Closing after the count-down ends
 * is a watched video (close), before it a cancel; a video that cannot play is an error.
 */
public class AdDialog extends Dialog implements IAdListener {
    /** The ad's picture, found by this id by the provider. */
    public static final int PICTURE_ID = 99980;
    /**
     * Count-down length when the ad has no positive video duration; a duration of 0, for example,
     * starts the count at 15.
     */
    private static final int DEFAULT_SECONDS = 15;

    public interface ConfirmDialogListener {
        void click();

        void close();

        void cancel();

        void error(String msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdViewVideoProvider mProvider;
    private final ConfirmDialogListener mListener;
    private final TextView mCountDown;
    private final TextView mClose;
    /**
     * Reaches 0 through ticks or through video completion; a zero count is what makes a close
     * count as watched.
     */
    private int mSecondsLeft;
    /**
     * Set by whichever of fail or finish runs first, so any later end does nothing.
     */
    private boolean mDone;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The count freezes while the provider's playing flag is off, for example after the
            // container's pause, but the tick keeps rescheduling itself; a 30-second ad needs 30
            // playing ticks to reach 0.
            if (mProvider.isPlaying() && mSecondsLeft > 0) {
                mSecondsLeft--;
            }
            showCountDown();
            if (mSecondsLeft > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static Dialog showVideo(Context context, AdViewVideoProvider provider, MgcAdBean ad, ConfirmDialogListener listener) {
        AdDialog dialog = new AdDialog(context, provider, ad, listener);
        dialog.show();
        return dialog;
    }

    private AdDialog(Context context, AdViewVideoProvider provider, MgcAdBean ad, ConfirmDialogListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mProvider = provider;
        mListener = listener;
        // The back key cannot dismiss the dialog, so it closes only through the close button or a
        // failure.
        setCancelable(false);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        VideoView video = new VideoView(context);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        ImageView picture = new ImageView(context);
        picture.setId(PICTURE_ID);
        picture.setBackgroundColor(Color.LTGRAY);
        int size = DensityUtil.dip2px(context, 64);
        bar.addView(picture, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setPadding(size / 4, 0, 0, 0);
        // The subtitle shows only under a non-empty title: title 'A' with subtitle 'B' gives two
        // lines, while an empty title gives empty text even when a subtitle is present.
        title.setText(TextUtils.isEmpty(ad.adTitle) ? "" : ad.adTitle + (TextUtils.isEmpty(ad.adSubtitle) ? "" : "\n" + ad.adSubtitle));
        bar.addView(title);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mCountDown = label(context, root, Gravity.TOP | Gravity.START);
        mClose = label(context, root, Gravity.TOP | Gravity.END);
        mClose.setText("关闭");
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(mSecondsLeft == 0);
            }
        });
        setContentView(root);

        // The provider needs the ad and the player before loadAdData; passing this dialog as the
        // listener routes the provider's reports to the IAdListener methods below.
        mProvider.setMgcAdBean(ad);
        mProvider.setPlayer(video);
        mProvider.loadAdData(context, root, this);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProvider.adClickEvent(getContext());
                mProvider.adClickDot();
                mListener.click();
            }
        };
        // Only the title gets this listener, which sends the click event and dot itself, whereas
        // onClick below only informs the listener.
        title.setOnClickListener(click);

        mSecondsLeft = ad.video != null && ad.video.duration > 0 ? ad.video.duration : DEFAULT_SECONDS;
        if (ad.video == null || TextUtils.isEmpty(ad.video.videourl)) {
            // Posted rather than called directly, so it runs after showVideo has shown the dialog
            // and end can dismiss it; called here, isShowing would still be false, and the dialog
            // would open afterwards with its close button doing nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fail("no video");
                }
            });
            return;
        }
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener.
        video.setOnErrorListener((mp, what, extra) -> {
            fail("video error " + what);
            return true;
        });
        video.setOnCompletionListener(mp -> {
            // A finished video counts as watched at once, even if paused ticks left seconds on the
            // count.
            mSecondsLeft = 0;
            showCountDown();
        });
        video.setVideoURI(Uri.parse(ad.video.videourl));
        // Sets the provider's playing flag, which the tick reads.
        mProvider.startPlay();
        showCountDown();
        mHandler.postDelayed(mTick, 1000);
    }

    private static TextView label(Context context, FrameLayout root, int gravity) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x80000000);
        int pad = DensityUtil.dip2px(context, 8);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(pad, pad, pad, pad);
        root.addView(label, lp);
        return label;
    }

    private void showCountDown() {
        mCountDown.setText(mSecondsLeft > 0 ? mSecondsLeft + "s" : "奖励已获得");
    }

    private void fail(String msg) {
        if (mDone) {
            return;
        }
        mDone = true;
        end();
        mListener.error(msg);
    }

    private void finish(boolean watched) {
        if (mDone) {
            return;
        }
        mDone = true;
        end();
        if (watched) {
            mListener.close();
        } else {
            mListener.cancel();
        }
    }

    /**
     * Clearing the player keeps the provider's startPlay and pausePlay from reaching this
     * VideoView after the dialog ends; dismiss is skipped when the dialog is not showing.
     */
    private void end() {
        mHandler.removeCallbacks(mTick);
        mProvider.pausePlay();
        mProvider.setPlayer(null);
        if (isShowing()) {
            dismiss();
        }
    }

    /** The picture's load and tap, as the provider reports them. */
    @Override
    public void onClick(String platform) {
        mListener.click();
    }

    /**
     * Load, present, dismiss, failure and reward reports are ignored; only the count-down and the
     * video's listeners decide the outcome.
     */
    @Override
    public void onAdLoaded(String platform, int adNum) {
    }

    @Override
    public void onPresent(String platform) {
    }

    @Override
    public void onDismissed(String platform) {
    }

    @Override
    public void onFailed(String platform, String msg) {
    }

    @Override
    public void onStimulateSuccess(String platform) {
    }
}

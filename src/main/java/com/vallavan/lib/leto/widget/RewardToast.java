/*
 * Shows custom reward toasts built from inflated layouts whose resource ids are looked up by name
 * at runtime. A static field holds the current toast, and both display methods cancel it before
 * building and showing a replacement, so at most one of their toasts is shown at a time.
 * show(Context, String) reads the amount, title and duration from JSON, while showCoin takes its
 * texts directly. The cancel and show overrides swallow exceptions, and each builder catches its
 * own failures.
 */
package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONObject;

public class RewardToast extends Toast {
    /**
     * Replaced on every show call and never cleared, so cancelToast may cancel a toast that has
     * already gone.
     */
    private static RewardToast toast;
    private static final String TAG = "RewardToast";

    private TextView mText;
    private TextView mAmountTv;
    private ProgressBar mLoading;
    private ImageView mImage;

    public RewardToast(Context context) {
        super(context);
    }

    public static void cancelToast() {
        if (toast != null)
            toast.cancel();
    }

    @Override
    public void cancel() {
        // Any exception from cancelling is dropped so cancelToast cannot throw.
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    public static void show(Context context, String jsonResult) {
        try {
            // The previous toast is cancelled before the field is overwritten, as its reference is
            // lost afterwards.
            cancelToast();
            toast = new RewardToast(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_reward_toast_view"), null);
            ImageView imageView = layout.findViewById(MResource.getIdByName(context, "R.id.toast_image"));
            TextView amountView = layout.findViewById(MResource.getIdByName(context, "R.id.toast_amount"));
            TextView titleView = layout.findViewById(MResource.getIdByName(context, "R.id.toast_text"));

            toast.setView(layout);
            // Anchored to the bottom edge and raised 100 pixels.
            toast.setGravity(Gravity.BOTTOM, 0, 100);

            String text = null;
            int amount = 0;
            // These defaults remain if parsing fails, giving "+0", a null title and the short
            // duration.
            int duration = 0;

            // For example {"amount":25,"title":"Bonus","duration":1} shows "+25" with the long
            // duration; optInt gives 0 for a missing key.
            try {
                JSONObject json = new JSONObject(jsonResult);
                amount = json.optInt("amount");
                text = json.optString("title");
                json.optString("icon");
                json.optString("image");
                duration = json.optInt("duration");
                json.optBoolean("mask", false);
            } catch (Exception e) {
                LetoTrace.e(TAG, e.getMessage());
            }

            //设置金额
            amountView.setText(String.format("+%d", amount));
            // optString gives an empty title for a missing key, so text is null only when the JSON
            // could not be parsed.
            titleView.setText(text);
            //设置显示时间
            if (duration == 1) {
                // Only a duration of exactly 1 picks the long length; 0, 2 or a missing value
                // picks the short one.
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }

            toast.show();
        } catch (Exception e) {
            // Layout or lookup failures are printed and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * title fills the title view and coin fills the amount view, both shown as given. The toast is
     * centred with a 100-pixel vertical offset and always uses the short duration.
     */
    public static void showCoin(Context context, String title, String coin) {
        try {
            cancelToast();
            toast = new RewardToast(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This uses a separate layout and view ids from show, so the two toasts look
            // different.
            View layout = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_reward_toast_view_app"), null);
            TextView amountView = layout.findViewById(MResource.getIdByName(context, "R.id.leto_tv_amount"));
            TextView titleView = layout.findViewById(MResource.getIdByName(context, "R.id.leto_tv_title"));
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 100);
            amountView.setText(coin);
            titleView.setText(title);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

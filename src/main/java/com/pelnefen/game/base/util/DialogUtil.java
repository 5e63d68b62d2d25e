/*
 * Keeps at most one loading dialog, held in sDialog, for the whole process. showDialog first
 * dismisses any current one, finds the Activity behind the context, builds a dark panel with a
 * spinner and an optional message, and records the dialog only after show succeeds. dismissDialog
 * clears the record before dismissing, so calling it again, or with nothing shown, does nothing.
 */
package com.pelnefen.game.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavan.lib.leto.trace.LetoTrace;

/** The one loading dialog (a spinner and a message) over the current screen. Main thread only. */
public class DialogUtil {
    private static final String TAG = "DialogUtil";
    private static Dialog sDialog;

    /**
     * Unwraps ContextWrapper layers until an Activity appears; an application context ends the
     * walk with null.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Shows the loading dialog with the message over the context's screen, replacing one shown. */
    public static void showDialog(Context context, String msg) {
        dismissDialog();
        Activity activity = activityOf(context);
        // Without a live Activity no dialog is made; the call only logs.
        if (activity == null || activity.isFinishing()) {
            LetoTrace.w(TAG, "no screen to show the loading dialog on");
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(activity, 20);
        layout.setPadding(pad, pad, pad, pad);
        // Black with alpha 0xcc, about 80% opaque.
        layout.setBackgroundColor(0xcc000000);
        layout.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(activity);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Back presses do not close it; dismissDialog is the way to close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the panel's own colour visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            dialog.show();
            // Recorded only once shown, so a failed show leaves nothing to dismiss.
            sDialog = dialog;
        } catch (Exception e) {
            LetoTrace.w(TAG, "show loading dialog failed: " + e);
        }
    }

    public static void dismissDialog() {
        Dialog dialog = sDialog;
        // Cleared before dismissing, so a failure below cannot leave a stale reference behind.
        sDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LetoTrace.w(TAG, "dismiss loading dialog failed: " + e);
            }
        }
    }

    public static boolean isShowing() {
        // False after dismissDialog and after a failed show.
        return sDialog != null && sDialog.isShowing();
    }
}

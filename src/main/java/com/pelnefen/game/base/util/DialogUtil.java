package com.pelnefen.game.base.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/** The one loading dialog the app shows while it waits for the server. */
public class DialogUtil {
    private static ProgressDialog sDialog;

    public static void showDialog(Context context, String msg) {
        dismissDialog();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(TextUtils.isEmpty(msg)
                ? context.getString(MResource.getIdByName(context, "R.string.loading")) : msg);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}

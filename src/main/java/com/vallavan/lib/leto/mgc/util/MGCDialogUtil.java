/*
 * Each method builds a fresh dialog, sets its message and buttons from string resources looked up
 * by name, decides whether it can be cancelled, and shows it at once. Button taps reach the caller
 * through answer, which turns a View click into the DialogInterface callback with a fixed button
 * code. The red-pack methods construct the given workflow dialog with the request and show it.
 */
package com.vallavan.lib.leto.mgc.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelnefen.game.base.dialog.RedPackDialogWorkflow1;
import com.pelnefen.game.base.dialog.RedPackDialogWorkflow2;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.mgc.dialog.MgcSimpleDialog;

/** Opens the coin dialogs: messages and retries (MgcSimpleDialog), the coin limit and the red packs. */
public class MGCDialogUtil {

    public static void showErrorDialog(Context context, String msg) {
        // With no listener, the dialog below stays cancelable so the user can still leave it.
        showErrorDialog(context, msg, null);
    }

    /** A message with an OK button; the listener gets BUTTON_POSITIVE when it is tapped. */
    public static void showErrorDialog(Context context, String msg, final DialogInterface.OnClickListener listener) {
        final MgcSimpleDialog dialog = new MgcSimpleDialog(context);
        dialog.setMessage(msg);
        // The listener receives this dialog and BUTTON_POSITIVE, so it can act on the dialog
        // itself.
        dialog.setRightButton(string(context, "R.string.leto_mgc_ok"), answer(dialog, listener, DialogInterface.BUTTON_POSITIVE));
        // The dialog is cancelable only when nobody waits for the answer, so a caller with a
        // listener gets the OK tap rather than a back press it never hears of.
        dialog.setCancelable(listener == null);
        dialog.show();
    }

    /** A message with Cancel (BUTTON_NEGATIVE) and Retry (BUTTON_POSITIVE). */
    public static void showRetryDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        MgcSimpleDialog dialog = new MgcSimpleDialog(context);
        dialog.setMessage(msg);
        dialog.setLeftButton(string(context, "R.string.leto_mgc_cancel"), answer(dialog, listener, DialogInterface.BUTTON_NEGATIVE));
        dialog.setRightButton(string(context, "R.string.leto_mgc_retry"), answer(dialog, listener, DialogInterface.BUTTON_POSITIVE));
        // Back or an outside tap cannot close it, so the user has to choose Cancel or Retry.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Tells the user today's coins are used up; the listener gets the OK tap. */
    public static void showCoinLimit(Context context, View.OnClickListener listener) {
        MgcSimpleDialog dialog = new MgcSimpleDialog(context);
        dialog.setMessage(string(context, "R.string.leto_mgc_coin_limit"));
        // The View listener is set directly, not through answer, so it receives the button view
        // rather than the dialog and a button code.
        dialog.setRightButton(string(context, "R.string.leto_mgc_ok"), listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showRedPackDialogForWorkflow1(Context context, RedPackRequest req) {
        new RedPackDialogWorkflow1(context, req).show();
    }

    public static void showRedPackDialogForWorkflow2(Context context, RedPackRequest req) {
        new RedPackDialogWorkflow2(context, req).show();
    }

    private static String string(Context context, String name) {
        // Resource ids are resolved by name at run time through MResource, e.g.
        // "R.string.leto_mgc_ok".
        return context.getString(MResource.getIdByName(context, name));
    }

    /**
     * which is fixed when the listener is built, so each button reports its own code. With a null
     * listener the tap does nothing here.
     */
    private static View.OnClickListener answer(final DialogInterface dialog, final DialogInterface.OnClickListener listener, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
    }
}

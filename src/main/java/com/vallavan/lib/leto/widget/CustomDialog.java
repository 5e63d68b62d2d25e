/*
 * Builds a platform AlertDialog that asks whether to restart the game, and turns its two buttons
 * into calls on a ConfirmDialogListener: the positive button calls setItemClick(0) and the
 * negative one calls cancel().
 */
package com.vallavan.lib.leto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelnefen.game.base.util.MResource;

/** Confirmation dialogs of the SDK. */
public class CustomDialog {

    /**
     * With setCancelable(false) the back key doesn't close the dialog, so the user leaves it
     * through one of the two buttons that call these methods.
     */
    public interface ConfirmDialogListener {
        /** The confirm button (position 0) was tapped. */
        void setItemClick(int position);

        void cancel();
    }

    /** Asks whether to restart the game for the user who just signed in. */
    public void showRestart(Context context, final ConfirmDialogListener listener) {
        // The message and button texts are resource ids that MResource finds by name while the app
        // runs, not compile-time R fields.
        new AlertDialog.Builder(context)
                .setMessage(MResource.getIdByName(context, "R.string.leto_login_restart"))
                .setPositiveButton(MResource.getIdByName(context, "R.string.leto_login_restart_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.setItemClick(0);
                    }
                })
                .setNegativeButton(MResource.getIdByName(context, "R.string.leto_login_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}

/*
 * Performs and reports the user's side of the game command for dialogs and permission requests.
 * act types into or taps the latest dialog, or answers the container's last permission request,
 * and screen runs after each step, printing only what changed since its last print. The three
 * static fields hold what was last printed, so they persist for the whole JVM run rather than per
 * player.
 */
package com.vallavan.lib.leto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's part in the game command: types into and taps the dialog on screen, answers the
 * container's permission request, and prints what the screen newly shows (dialog, permission
 * request, the container closing).
 */
class UserActions {
    /**
     * Holds texts.toString() of the dialog last printed, so an unchanged dialog is not printed
     * again.
     */
    private static String shownDialog;
    private static boolean shownClosing;
    /**
     * Compared by identity, so each new request object is printed once.
     */
    private static ShadowActivity.PermissionsRequest shownRequest;

    /** "type <text>", "tap <label>", "grant" or "deny". */
    static void act(GamePlayer player, String action) {
        String[] parts = action.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("grant") || parts[0].equals("deny")) {
            ShadowActivity.PermissionsRequest request = shadowOf(player.container).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            // One result per requested permission, all granted or all denied.
            Arrays.fill(results, parts[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (parts[0].equals("grant")) {
                // Granting also updates the application shadow so later permission checks see it;
                // denying revokes nothing.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            player.container.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        List<View> views = new ArrayList<>();
        // Views are gathered in pre-order from the latest dialog, so "type" fills the first
        // EditText and "tap" clicks the first label with exactly that text.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        for (View view : views) {
            if (parts[0].equals("type") && view instanceof EditText) {
                ((EditText) view).setText(arg);
                return;
            }
            if (parts[0].equals("tap") && view instanceof TextView && !(view instanceof EditText)
                    && ((TextView) view).getText().toString().equals(arg)) {
                view.performClick();
                return;
            }
        }
        // Reached when no view matched, with the whole action in the message.
        throw new IllegalArgumentException("nothing on the dialog for: " + action);
    }

    static void screen(GamePlayer player) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<View> views = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), views);
            List<String> texts = new ArrayList<>();
            for (View view : views) {
                // An EditText is listed as its hint in brackets even when empty; other TextViews
                // only when shown and non-empty.
                if (view instanceof TextView && view.isShown() && (view instanceof EditText || ((TextView) view).length() > 0)) {
                    TextView text = (TextView) view;
                    texts.add(text instanceof EditText ? "[" + text.getHint() + "]" : text.getText().toString());
                }
            }
            if (!texts.toString().equals(shownDialog)) {
                shownDialog = texts.toString();
                System.out.println("== dialog shows: " + texts);
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(player.container).getLastRequestedPermission();
        if (request != null && request != shownRequest) {
            shownRequest = request;
            System.out.println("== the container asks for " + Arrays.toString(request.requestedPermissions));
        }
        // The container's closing is printed once per run, because shownClosing is never reset.
        if (player.container.isFinishing() && !shownClosing) {
            shownClosing = true;
            System.out.println("== the container closes");
        }
    }

    /**
     * Pre-order and including hidden views; the callers filter by type, text and visibility.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.vallavan.lib.leto.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** Screen facts for games. */
public class UIUtil {
    /** Height in pixels of the navigation bar: the display's real height less the height apps get. */
    public static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usable = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(0, metrics.heightPixels - usable);
    }

    /**
     * Whether games run inside the separate game-box app (reached by mgc.game.box:// links). This
     * app embeds the SDK itself, so its games never do.
     */
    public static boolean isInGameBox(Context context) {
        return false;
    }
}

/*
 * Converts sizes with the display's density, rounding to the nearest pixel.
 */
package com.pelnefen.game.base.util;

import android.content.Context;

/** Converts between dp, sp and pixels with the screen's metrics. */
public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: at density 1.5, 15dp is 22.5, giving 23 pixels.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // sp uses scaledDensity, which follows the user's font size setting.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}

package com.pelnefen.game.base.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;

/** Colours given as text ("#rrggbb", "#aarrggbb", "#rgb" or a colour name). */
public class ColorUtil {
    /** The colour for the text; an empty or unreadable one gives black. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        String c = color.trim();
        if (c.length() == 4 && c.charAt(0) == '#') {
            // #rgb is short for #rrggbb
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            LetoTrace.w("ColorUtil", "bad colour: " + color);
            return Color.BLACK;
        }
    }
}

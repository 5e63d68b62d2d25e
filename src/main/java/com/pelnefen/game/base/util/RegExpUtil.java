package com.pelnefen.game.base.util;

import android.text.TextUtils;

/** Format checks of user input. */
public class RegExpUtil {
    /** An 11-digit mobile number starting with 13-19. */
    public static boolean isMobileNumber(String text) {
        return !TextUtils.isEmpty(text) && text.matches("1[3-9]\\d{9}");
    }
}

package com.vallavan.lib.leto.utils;

import android.content.Context;

/** Texts the SDK keeps in its SharedPreferences (session keys). */
public class SharePreferencesUtil {
    private static final String PREFS = "leto_sdk";

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The text kept under the key, or null. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}

package com.pelnefen.game.base.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad policy in SharedPreferences: the raw copy as the server sent it, with the time it
 * was pulled, and the active copy whose show counts the app spends.
 */
public class AdControl {
    private static final String PREFS = "mgc_ad_control";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_ACTIVE_AD_CONFIG = "active_ad_config";
    private static final String KEY_PULL_TIME = "pull_time";
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getPullTime() {
        return sPrefs.getLong(KEY_PULL_TIME, 0);
    }

    public static String getAdConfig() {
        return sPrefs.getString(KEY_AD_CONFIG, "");
    }

    public static String getActiveAdConfig() {
        return sPrefs.getString(KEY_ACTIVE_AD_CONFIG, "");
    }

    /** Stores the policy as pulled from the server, and the time of the pull. */
    public static void saveAdConfig(String json) {
        sPrefs.edit().putString(KEY_AD_CONFIG, json).putLong(KEY_PULL_TIME, System.currentTimeMillis()).apply();
    }

    public static void saveActiveAdConfig(String json) {
        sPrefs.edit().putString(KEY_ACTIVE_AD_CONFIG, json).apply();
    }
}

package com.pelnefen.game.base.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small user settings kept in SharedPreferences: the rewarded-video skip counter, the city found
 * for the black list and the last lottery time. Callers that hand no Context reach the
 * application's preferences.
 */
public class LoginControl {
    private static final String PREFS = "leto_login_control";
    private static final String SKIP_AD_NUM = "skip_ad_num";
    private static final String CITY_ID = "city_id";
    private static final String CITY_UPDATE_TIME = "city_update_time";
    private static final String LOTTERY_LAST_TIME = "lottery_last_time";

    private static Context sAppContext;

    private static synchronized SharedPreferences prefs(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (sAppContext == null) {
            sAppContext = currentApplication();
        }
        return sAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The running Application, for callers that hand no Context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    public static int getSkipAdNum() {
        return prefs(null).getInt(SKIP_AD_NUM, 0);
    }

    public static void setSkipAdNum(int num) {
        prefs(null).edit().putInt(SKIP_AD_NUM, num).apply();
    }

    public static void setCityId(String cityId) {
        prefs(null).edit().putString(CITY_ID, cityId).apply();
    }

    public static void setCityUpdateTime(Context context, long time) {
        prefs(context).edit().putLong(CITY_UPDATE_TIME, time).apply();
    }

    public static long getLotteryLastTime() {
        return prefs(null).getLong(LOTTERY_LAST_TIME, 0);
    }

    /** When the user last drew a lottery (LotteryVideoDialog). */
    public static void setLotteryLastTime(long time) {
        prefs(null).edit().putLong(LOTTERY_LAST_TIME, time).apply();
    }
}

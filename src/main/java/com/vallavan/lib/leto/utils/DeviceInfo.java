package com.vallavan.lib.leto.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device identifiers; empty where the system refuses them. */
public class DeviceInfo {
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            // no READ_PHONE_STATE, or a system (Android 10+) that gives apps no IMEI
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

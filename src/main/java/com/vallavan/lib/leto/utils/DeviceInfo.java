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

    public static String getUserAgent(Context context) {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    /** The device's first IPv4 address that is not the loopback one, or "". */
    public static String getIPAddress(Context context) {
        try {
            for (java.net.NetworkInterface nif : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network
        }
        return "";
    }

    /** The IMEI, else the Android id: the device id of ad reports. */
    public static String getBaseIMEI(Context context) {
        String imei = getIMEI(context);
        return imei.isEmpty() ? getAndroidID(context) : imei;
    }
}

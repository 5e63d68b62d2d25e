package com.pelnefen.game.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** App facts read from the package manager and the manifest's meta-data. */
public class BaseAppUtil {
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getMetaIntValue(Context context, String key) {
        Bundle meta = metaData(context);
        return meta == null ? 0 : meta.getInt(key, 0);
    }

    public static String getMetaStringValue(Context context, String key) {
        Bundle meta = metaData(context);
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The channel (app) id the server knows this app by: meta-data MGC_APPID. */
    public static String getChannelID(Context context) {
        return getMetaStringValue(context, "MGC_APPID");
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

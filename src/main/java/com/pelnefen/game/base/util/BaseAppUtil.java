/*
 * Reads the app's manifest meta-data and version name, and handles other apps: checking and
 * opening installed packages, handing an APK to the system installer, checking install permission
 * and queueing downloads with DownloadManager. The meta-data readers fall back to 0 or an empty
 * string, so a missing key and a failed lookup look the same to callers.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import java.io.File;

/** App facts read from the package manager and the manifest's meta-data. */
public class BaseAppUtil {
    /**
     * Null when the package lookup fails or the manifest has no meta-data.
     */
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
        // Bundle.getInt also falls back to 0 when the value under the key is not an int.
        return meta == null ? 0 : meta.getInt(key, 0);
    }

    public static String getMetaStringValue(Context context, String key) {
        Bundle meta = metaData(context);
        Object value = meta == null ? null : meta.get(key);
        // String.valueOf keeps numeric meta-data readable: a value written as 1001 is stored as an
        // Integer and comes back as "1001".
        return value == null ? "" : String.valueOf(value);
    }

    /** The channel (app) id the server knows this app by: meta-data MGC_APPID. */
    public static String getChannelID(Context context) {
        // Empty when MGC_APPID is missing, and that empty text is what statistics records then
        // send.
        return getMetaStringValue(context, "MGC_APPID");
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens the system installer for the APK. */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive type selects the system installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start shows a toast naming the file instead of throwing.
            ToastUtil.s(context, "无法安装 " + apk.getName());
        }
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Any installed package counts, whether or not it can be launched.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch entry, or one not installed, is left unopened without any
        // notice.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Android 8 and later ask the user before an app may install others. */
    public static boolean isHasInstallPermissionWithO(Context context) {
        // Below Android 8 this is always true; from 8 on it reports whether the user has allowed
        // this app to install others.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    /** Downloads through the system's DownloadManager into the app's Downloads folder; answers the download id. */
    public static long downloadApk(Context context, String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is written under the app's external files Downloads folder with the given name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this download in later DownloadManager queries.
        return dm.enqueue(request);
    }
}

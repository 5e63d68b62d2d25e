package com.pelnefen.game.base.config;

import android.content.Context;

import com.pelnefen.game.base.util.MD5;

import java.io.File;

/** Where downloads are saved: APKs by the MD5 of their URL, game packages by the given name. */
public class FileConfig {
    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The finished APK for a download URL. */
    public static String getApkFilePath(Context context, String url) {
        return new File(dir(context, "apk"), MD5.md5(String.valueOf(url)) + ".apk").getAbsolutePath();
    }

    /** The file an APK is written to while it downloads; renamed to getApkFilePath when done. */
    public static String getApkFileTempPath(Context context, String url) {
        return new File(dir(context, "apk"), MD5.md5(String.valueOf(url)) + ".apk.tmp").getAbsolutePath();
    }

    /** The file a game package with this name (the MD5 of its URL) is downloaded to. */
    public static String getDefaultSaveFilePath(Context context, String name) {
        return new File(dir(context, "leto/download"), name + ".zip").getAbsolutePath();
    }
}

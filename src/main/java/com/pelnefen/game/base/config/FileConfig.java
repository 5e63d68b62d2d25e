package com.pelnefen.game.base.config;

import android.content.Context;

import java.io.File;

/** Where downloaded files are saved. */
public class FileConfig {
    /** The path a download named fileName (e.g. the MD5 of its URL) is saved to. */
    public static String getDefaultSaveFilePath(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "leto/download");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}

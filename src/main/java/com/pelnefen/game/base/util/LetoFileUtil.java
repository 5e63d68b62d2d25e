package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;

/** The SDK's own folders. */
public class LetoFileUtil {
    /** The cache folder where the SDK keeps its small JSON files (GameUtil.saveJson); made if missing. */
    public static File getLetoCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "leto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

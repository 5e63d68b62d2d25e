package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** Where mini-game packages and their files live. */
public class StorageUtil {
    /** Scheme of the temp-file URLs handed to games; AppConfig maps them into the game's temp folder. */
    public static final String TMP_URL_PREFIX = "wxfile://tmp_";
    private static final AtomicInteger sCounter = new AtomicInteger();

    /** The folder that holds the unpacked source of the mini-game with this id (not made here). */
    public static File getMiniAppSourceDir(Context context, String appId) {
        return new File(new File(context.getFilesDir(), "leto/source"), appId);
    }

    /** A new, unique temp-file URL with this extension, e.g. "wxfile://tmp_1702850000000_1.png". */
    public static String generateTmpUrlWithExt(String ext) {
        return TMP_URL_PREFIX + System.currentTimeMillis() + "_" + sCounter.incrementAndGet() + (ext == null ? "" : ext);
    }
}

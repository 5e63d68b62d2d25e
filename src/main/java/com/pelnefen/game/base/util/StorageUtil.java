package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;

/** Where games keep their files on this device. */
public class StorageUtil {
    /** How a game names its temporary files; AppConfig.resolveRealFile maps them to the game's temp folder. */
    public static final String TMP_URL_PREFIX = "wxfile://";

    /** The folder a game's package is unpacked into. */
    public static File getMiniAppSourceDir(Context context, String appId) {
        File dir = new File(context.getFilesDir(), "leto/games/" + appId);
        dir.mkdirs();
        return dir;
    }
}

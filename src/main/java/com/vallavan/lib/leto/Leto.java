package com.vallavan.lib.leto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/** The mini-game SDK's entry point for the host app. */
public class Leto {
    /** True while the lock-screen game screen shows; game downloads then go through LetoDownloadActivity. */
    public static boolean isLockSceenShow;

    private static Leto sInstance;

    public static synchronized Leto getInstance() {
        if (sInstance == null) {
            sInstance = new Leto();
        }
        return sInstance;
    }

    /** The game centre is the host app's own start screen: opens the app's launcher activity. */
    public void startGameCenter(Context context, String orientation, String appId, String appPath) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new ActivityNotFoundException("no launcher activity in " + context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

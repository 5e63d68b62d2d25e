// Stand-in for Bytedance's AppLog analytics SDK (TeaAgent), an outside service that is not rebuilt.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

/**
 * Session analytics: logs each screen's resume and pause instead of sending them.
 */
public class TeaAgent {
    private static final String TAG = "TeaAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session resume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause: " + context.getClass().getSimpleName());
    }
}

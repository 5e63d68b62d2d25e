package com.vallavan.lib.leto.trace;

import android.util.Log;

/** The SDK's log: hands each line to android.util.Log under the caller's tag. */
public class LetoTrace {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** A debug line under the SDK's own tag. */
    public static void d(String msg) {
        d("Leto", msg);
    }
}

package com.vallavan.lib.leto.utils;

/** Time helpers. A client key is the start time in milliseconds, as text. */
public class TimeUtil {
    /** Milliseconds since the start the client key names; 0 for a key that is no time. */
    public static long getStartDurationMs(String clientKey) {
        try {
            return System.currentTimeMillis() - Long.parseLong(clientKey);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds since the start the client key names. */
    public static long getStartDuration(String clientKey) {
        return getStartDurationMs(clientKey) / 1000;
    }

    /** Seconds since startMillis. */
    public static long getStartDuration(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000;
    }
}

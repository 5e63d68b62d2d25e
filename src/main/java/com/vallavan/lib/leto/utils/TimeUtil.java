package com.vallavan.lib.leto.utils;

import java.util.Calendar;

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

    /** Whether two times, given as milliseconds in text, fall on the same calendar day. */
    public static boolean isSameDay(String millis1, String millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(Long.parseLong(millis1));
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(Long.parseLong(millis2));
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** The hour of the day now, 0 to 23, in decimal. */
    public static String getHour() {
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /** True when now is less than thirty minutes after then (and not before it). */
    public static boolean isThirtyBetween(long then, long now) {
        return now >= then && now - then < 30 * 60 * 1000L;
    }
}

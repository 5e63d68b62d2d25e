package com.vallavan.lib.leto.utils;

/** String helpers. */
public class StringUtil {
    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or non-numeric
     * part counts as 0. Negative when local is older than remote, 0 when equal, else positive.
     */
    public static int compareVersion(String local, String remote) {
        String[] a = local == null ? new String[0] : local.trim().split("\\.");
        String[] b = remote == null ? new String[0] : remote.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Long.compare(part(a, i), part(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.vallavan.lib.leto.utils.notchtools.helper;

import java.lang.reflect.Method;

/** Reads system properties (android.os.SystemProperties, hidden from apps, reached by reflection). */
public class SystemProperties {
    private static SystemProperties sInstance;

    public static synchronized SystemProperties getInstance() {
        if (sInstance == null) {
            sInstance = new SystemProperties();
        }
        return sInstance;
    }

    /** The property's value, "" when it is unset or can't be read. */
    public String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return String.valueOf(get.invoke(null, key));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}

/*
 * Answers brand questions by comparing fixed maker names with Build.MANUFACTURER and Build.BRAND,
 * ignoring case. MIUI also counts when SystemProperties reads a non-empty MIUI version name. One
 * lazily made shared instance serves every caller.
 */
package com.vallavan.lib.leto.utils.notchtools.helper;

import android.os.Build;
import android.text.TextUtils;

/** Which maker's phone this is, from the build's manufacturer and system properties. */
public class DeviceBrandTools {
    private static DeviceBrandTools sInstance;

    public static synchronized DeviceBrandTools getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceBrandTools();
        }
        return sInstance;
    }

    public boolean isHuaWei() {
        return is("huawei") || is("honor");
    }

    public boolean isMiui() {
        // A property that can't be read comes back as "", so the check falls back to the maker
        // test.
        return !TextUtils.isEmpty(SystemProperties.getInstance().get("ro.miui.ui.version.name")) || is("xiaomi");
    }

    public boolean isOppo() {
        return is("oppo");
    }

    public boolean isVivo() {
        return is("vivo");
    }

    public boolean isSamsung() {
        return is("samsung");
    }

    public boolean isMeizu() {
        return is("meizu");
    }

    /**
     * A match on either field is enough, so a phone whose brand differs from its manufacturer
     * still counts.
     */
    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}

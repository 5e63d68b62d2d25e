package com.vallavan.lib.leto.utils.notchtools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/** The display cutout (notch) of a window, from the system's cutout API (Android 9+). */
public class NotchTools {
    private static NotchTools sFullScreenTools;

    public static synchronized NotchTools getFullScreenTools() {
        if (sFullScreenTools == null) {
            sFullScreenTools = new NotchTools();
        }
        return sFullScreenTools;
    }

    public boolean isNotchScreen(Window window) {
        return getCutout(window) != null;
    }

    /** Whether the window lays its content out into the cutout area. */
    public boolean isNotchUsed(Window window) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isNotchScreen(window)
                && window.getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** The cutout's depth in pixels (its top inset), 0 without one. */
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = getCutout(window);
        return cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
    }

    private static DisplayCutout getCutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}

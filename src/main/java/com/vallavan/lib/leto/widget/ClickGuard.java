package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

/** Guards against double taps: a tap within a short time of the last handled one is dropped. */
public class ClickGuard {
    /** Taps closer than this to the last handled tap are dropped. */
    private static final long GUARD_MS = 500;
    private static long sLastHandled;

    /**
     * A click listener that hands a tap to onClicked unless one was handled just before. A tap
     * for which onClicked answers false doesn't count, so the next tap goes through at once.
     */
    public abstract static class GuardedOnClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            if (sLastHandled != 0 && now - sLastHandled < GUARD_MS) {
                return;
            }
            if (onClicked()) {
                sLastHandled = SystemClock.uptimeMillis();
            }
        }

        public abstract boolean onClicked();
    }
}

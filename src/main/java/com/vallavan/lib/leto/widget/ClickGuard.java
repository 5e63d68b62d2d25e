package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

/** Guards against double taps: a tap on a view within a short time of its last handled tap is dropped. */
public class ClickGuard {
    /** Taps closer than this to the listener's last handled tap are dropped. */
    private static final long GUARD_MS = 500;

    /**
     * A click listener that hands a tap to onClicked unless it handled one just before. A tap for
     * which onClicked answers false doesn't count, so the next tap goes through at once.
     */
    public abstract static class GuardedOnClickListener implements View.OnClickListener {
        private long guardLastHandled = -1;

        @Override
        public final void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            if (guardLastHandled >= 0 && now - guardLastHandled < GUARD_MS) {
                return;
            }
            if (onClicked()) {
                guardLastHandled = SystemClock.uptimeMillis();
            }
        }

        public abstract boolean onClicked();
    }
}

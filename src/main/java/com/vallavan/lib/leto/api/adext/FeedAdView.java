package com.vallavan.lib.leto.api.adext;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The frame a feed ad draws into; a screen adds it where the ad shows. */
public class FeedAdView extends FrameLayout {
    public FeedAdView(Context context) {
        super(context);
    }

    /** Takes the view out of the layout it was added to, if any. */
    public void removeFromSuperview() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A grid that can be kept from scrolling, for a grid nested in a scrolling list. */
public class NoScrollGridLayoutManager extends GridLayoutManager {
    private boolean _scrollEnabled = true;

    public NoScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        _scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return _scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return _scrollEnabled && super.canScrollHorizontally();
    }
}

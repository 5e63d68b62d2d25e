package com.pelnefen.game.base.listener;

import android.graphics.drawable.Drawable;

/** Receives an image that GlideUtil.loadImageResource has loaded, on the main thread. */
public interface IGlideLoadListener {
    void onResourceReady(Drawable resource);
}

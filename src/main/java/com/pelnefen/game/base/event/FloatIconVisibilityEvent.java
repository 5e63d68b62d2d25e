package com.pelnefen.game.base.event;

/** Shows or hides a floating icon (viewId) of the game screen. */
public class FloatIconVisibilityEvent {
    public int viewId;
    public boolean visible;
}

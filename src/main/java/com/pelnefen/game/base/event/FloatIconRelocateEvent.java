package com.pelnefen.game.base.event;

/** Moves a floating icon (viewId) of the game screen to x, y; pinned keeps it there. */
public class FloatIconRelocateEvent {
    public int viewId;
    public int x;
    public int y;
    public boolean pinned;
}

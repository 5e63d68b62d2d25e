package com.pelnefen.game.base.ad;

/**
 * A provider's SDK manager; AdManager hands it the app's resume and pause.
 */
public class BaseADManager {
    public void onResume() {
    }

    public void onPause() {
    }
}

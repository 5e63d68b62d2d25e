package com.vallavan.lib.leto.mgc.dialog;

/** Told when a coin dialog closes: whether the video was watched and the coins added. */
public interface IMGCCoinDialogListener {
    void onExit(boolean success, int coin);
}

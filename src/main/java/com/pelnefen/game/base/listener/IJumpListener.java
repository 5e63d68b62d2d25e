package com.pelnefen.game.base.listener;

/** Hears how starting a game ends. */
public interface IJumpListener {
    void onError(JumpError error, String msg);

    void onLaunched();

    void onDownloaded(String path);
}

package com.pelnefen.game.base.listener;

/** Progress of a transfer: percent done, bytes done, bytes in all; abort when it stops on failure. */
public interface IProgressListener {
    void onProgressUpdate(long progress, long done, long total);

    void abort();
}

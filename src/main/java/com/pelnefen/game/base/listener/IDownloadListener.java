/*
 * Callbacks for one game package download: progress, the saved file's path, an error with its
 * reason, or cancellation.
 */
package com.pelnefen.game.base.listener;

/** Hears a game package download. */
public interface IDownloadListener {
    void onProgressUpdate(int percent, long downloadBytes);

    void onComplete(String path);

    void onError(JumpError error, String msg);

    void onCancel();
}

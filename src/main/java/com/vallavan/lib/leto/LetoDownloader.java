/*
 * Streams a game package over HTTP with a single shared OkHttp client into a file named after the
 * MD5 of its URL. OkHttp's callbacks run off the main thread, so every listener call (progress,
 * completion or error) is posted to the main looper. Progress reaches the listener only when the
 * whole-number percent changes. Completion follows only after the streams have closed.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a game's package to FileConfig's save path for the MD5 of its URL; reports on the main thread. */
public class LetoDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void downloadGame(Context context, GameModel gameModel, final IDownloadListener listener) {
        // The same package URL always maps to the same file, so downloading it again overwrites
        // the earlier copy.
        final File target = new File(FileConfig.getDefaultSaveFilePath(context, MD5.md5(gameModel.getPackageurl())));
        CLIENT.newCall(new Request.Builder().url(gameModel.getPackageurl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error("HTTP " + response.code());
                        return;
                    }
                    // This is -1 when the server sends no length. The check at 244 then reports 0
                    // percent throughout, while the byte count still grows.
                    long total = response.body().contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // For example, 2,500,000 of 10,000,000 bytes gives 25. The
                            // multiplication is done in long, so large files do not overflow
                            // before the division.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only on a changed percent keeps the number of progress posts
                            // to about 101, however many 8 KB reads there are.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                // The running total is copied into a final local so the posted
                                // Runnable reports the count at this moment.
                                final long bytes = done;
                                MAIN.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdate(percent, bytes);
                                    }
                                });
                            }
                        }
                    }
                    // This runs after the try-with-resources block has closed the output, so the
                    // path handed on points at a fully written file.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(target.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    error(e.toString());
                } finally {
                    // Closes the response on every path, including the early return for a
                    // non-success HTTP code.
                    response.close();
                }
            }

            // Sends the network, HTTP-status and I/O failures to the listener as JumpError.COMMON,
            // with the message text, on the main thread.
            private void error(final String msg) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(JumpError.COMMON, msg);
                    }
                });
            }
        });
    }
}

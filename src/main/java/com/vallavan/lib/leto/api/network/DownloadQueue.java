/*
 * Runs file downloads for the mini-app with at most three transfers at a time. Each task reports
 * its result through its own callback, and progress and header events go to the container. addTask
 * appends to _queue and calls runQueue, which starts tasks in arrival order while _concurrent is
 * below the limit. runTask checks the target path, issues an OkHttp request, streams the body into
 * a file resolved by AppConfig and posts every outcome to HANDLER. Every finished, failed or
 * aborted task leaves through removeTask, which frees its slot, cancels any call, starts the next
 * waiting task and posts onDownloadTaskDone. setContext, setAppConfig and setHandler must all be
 * called before the first addTask, because runTask and its callbacks use these values.
 */
package com.vallavan.lib.leto.api.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadQueue {
    /**
     * Upper bound for _concurrent; runQueue stops starting tasks once the count reaches this
     * value.
     */
    private static final int MAX_CONCURRENT = 3;
    /**
     * Entries before _nextTaskIndex have been started and entries from it on are still waiting.
     * removeTask keeps this split intact by shifting the index whenever it removes a started
     * entry.
     */
    private List<DownloadTask> _queue = new ArrayList<>();
    private int _nextTaskIndex = 0;
    /**
     * Number of started tasks still in _queue, so it is always at most _nextTaskIndex.
     */
    private int _concurrent = 0;
    private Context _context;
    private Handler HANDLER;
    private AppConfig _appConfig;
    /**
     * Read from AppConfig on the first runTask and reused after that; an empty value makes every
     * download fail with code 1.
     */
    private String _tempDir;

    public void setContext(Context context) {
        this._context = context;
    }

    public void setAppConfig(AppConfig appConfig) {
        this._appConfig = appConfig;
    }

    public void setHandler(Handler handler) {
        this.HANDLER = handler;
    }

    /**
     * Holds the lock so that appending and starting tasks cannot interleave with a removeTask
     * running on another thread.
     */
    public void addTask(DownloadTask downloadTask) {
        synchronized (this) {
            _queue.add(downloadTask);
            runQueue();
        }
    }

    /**
     * Uses the same path as a finished task, so aborting a started task frees its slot and cancels
     * its call.
     */
    public void abortTask(int taskId) {
        removeTask(taskId);
    }

    /**
     * Called with runQueue's lock held. Because removeTask calls runQueue again, an early failure
     * here can start the next task before this call returns; the lock is reentrant, so this does
     * not deadlock.
     */
    private void runTask(final DownloadTask task) {
        if (this._tempDir == null) {
            this._tempDir = this._appConfig.getMiniAppTempPath(this._context);
        }
        if (TextUtils.isEmpty(this._tempDir) || TextUtils.isEmpty(task.url)) {
            task.callback.onResult(AbsModule.packageResultData("downloadFile", 1, null));
            removeTask(task.taskId);
            return;
        }

        if (!TextUtils.isEmpty(task.filePath)) {
            // Drops a query string from the target, so "a/b.png?x=1" becomes "a/b.png".
            int index = task.filePath.indexOf("?");
            if (index != -1) {
                task.filePath = task.filePath.substring(0, index);
            }
            // Only whole segments are compared: "a/../b" fails with code 1, while "a..b" passes.
            if (hasParentSegment(task.filePath)) {
                task.callback.onResult(AbsModule.packageResultData("downloadFile", 1, null));
                removeTask(task.taskId);
                return;
            }
        }
        if (TextUtils.isEmpty(task.filePath)) {
            // With no target path, a temp name is generated that carries the URL's file extension.
            task.filePath = StorageUtil.generateTmpUrlWithExt(FileUtil.getExtension(task.url));
        }
        // Captured after the rewrites above, so the callbacks report the same path that is
        // written.
        final String tempFilePath = task.filePath;
        try {
            // The task's header JSON becomes OkHttp headers; any failure while building or issuing
            // the request falls to the outer catch and reports code 1.
            Headers headers = Headers.of(OkHttpUtil.parseJsonToMap(task.header));
            // The call is kept on the task so removeTask can cancel it. The callbacks run off the
            // handler's thread, so every result is posted to HANDLER.
            task.call = OkHttpUtil.downLoadFile(new Request.Builder().headers(headers).url(task.url).build(), new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    JSONObject json = new JSONObject();
                    try {
                        // Carries the exception message, or a fixed text when there is no
                        // exception.
                        json.put("exception", e != null ? e.getMessage() : "download onFailure");
                    } catch (Exception ex) {
                        LetoTrace.w("Page", "download failed, assemble exception message to json error!");
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            task.callback.onResult(AbsModule.packageResultData("downloadFile",1,json));
                            removeTask(task.taskId);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    FileOutputStream out = null;
                    boolean broken = false;
                    try {
                        final JSONObject json = new JSONObject();
                        JSONObject header = new JSONObject();
                        try {
                            // A header with several values becomes a JSON array, and one with a
                            // single value becomes a plain string; for example, two Set-Cookie
                            // values give an array of two. Names with no values are skipped.
                            Map<String, List<String>> headerMap = response.headers().toMultimap();
                            for (String key : headerMap.keySet()) {
                                List<String> values = headerMap.get(key);
                                if (values.size() > 1) {
                                    JSONArray array = new JSONArray();
                                    for (String v : values) {
                                        array.put(v);
                                    }
                                    header.put(key, array);
                                } else if (values.size() > 0) {
                                    header.put(key, values.get(0));
                                }
                            }
                            json.put("header", header);
                        } catch (Exception ex) {
                            LetoTrace.w("Page", "download failed, assemble exception message to json error!");
                        }
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // The event is sent only while the context's activity is not
                                // destroyed. It is posted before any body bytes are read.
                                if (_context != null && !((Activity) _context).isDestroyed()) {
                                    getLetoContainer().notifyServiceSubscribeHandler("onDownloadHeadersReceived", json.toString(), 0);
                                }
                            }
                        });
                        // The file is written at the path returned by resolveRealPath, but the
                        // success result reports tempFilePath unchanged.
                        String realPath = _appConfig.resolveRealPath(_context, tempFilePath);
                        File file = new File(realPath);
                        byte[] buf = new byte[4096];
                        int len;
                        is = response.body().byteStream();
                        out = new FileOutputStream(file);

                        // OkHttp gives -1 here when the response states no length.
                        task.totalBytesExpectedToWrite = response.body().contentLength();
                        while ((len = is.read(buf)) >= 0) {
                            out.write(buf, 0, len);
                            task.totalBytesWritten += len;
                            // Percentage computed in float and truncated; for example, 2048 of
                            // 8192 bytes gives 25.
                            task.progress = (long) (task.totalBytesWritten * 1.0F / task.totalBytesExpectedToWrite * 100);
                            final JSONObject data = new JSONObject();
                            try {
                                data.put("progress", task.progress);
                                data.put("totalBytesWritten", task.totalBytesWritten);
                                data.put("totalBytesExpectedToWrite", task.totalBytesExpectedToWrite);
                                data.put("taskId", task.taskId);
                            } catch (Exception ex) {
                                LetoTrace.w("Page", "download failed, assemble exception message to json error!");
                            }
                            // One progress event is posted for each read, and each read covers at
                            // most 4096 bytes.
                            HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (_context != null && !((Activity) _context).isDestroyed()) {
                                        getLetoContainer().notifyServiceSubscribeHandler("onDownloadProgressUpdate", data.toString(), 0);
                                    }
                                }
                            });
                        }
                        out.flush();
                    } catch (IOException e) {
                        // an incomplete download is reported as cancelled below
                        broken = true;
                    } finally {
                        // Both streams are closed before the outcome is decided, whether the copy
                        // ended normally or broke.
                        IOUtil.closeAll(is, out);
                    }
                    // A transfer broken by an IOException, or shorter than the length the server
                    // sent, fails; with no length sent (-1) only the broken transfer does.
                    if (broken || task.totalBytesWritten < task.totalBytesExpectedToWrite) {
                        // The failure result carries an errMsg text instead of a status code.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("errMsg", "下载任务取消");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HANDLER.post(new Runnable() {

                            @Override
                            public void run() {
                                task.callback.onResult(AbsModule.packageResultData("downloadFile", 1, data));
                                removeTask(task.taskId);
                            }
                        });
                    } else {
                        // Any HTTP status counts as success once the body is fully written; for
                        // example, a 404 whose body was saved reports code 0 with statusCode 404.
                        final  int statusCode = response.code();
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("statusCode", statusCode);
                                    data.put("tempFilePath", tempFilePath);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                task.callback.onResult(AbsModule.packageResultData("downloadFile", 0, data));
                                removeTask(task.taskId);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            task.callback.onResult(AbsModule.packageResultData("downloadFile",1,null));
            removeTask(task.taskId);
        }
    }

    /**
     * Looks the task up by id; an unknown id does nothing, and only the first match is removed.
     */
    private void removeTask(int taskId) {
        synchronized (this) {
            for (int i = 0, size = _queue.size(); i < size; i++) {
                DownloadTask task = _queue.get(i);
                if (task.taskId == taskId) {
                    _queue.remove(i);
                    // The entry was started when it sits before _nextTaskIndex. For example, with
                    // _nextTaskIndex 3, removing index 1 lowers the index to 2, which still points
                    // at the same waiting task.
                    if (_nextTaskIndex > i) {
                        --_nextTaskIndex;
                        // A started task gives back its slot, whether or not its request was made;
                        // a waiting one only leaves the queue.
                        --_concurrent;
                    }
                    // Cancel stops a transfer that is still running when abortTask is used.
                    if (task.call != null) {
                        task.call.cancel();
                    }
                    // Fills the freed slot before the done event is posted.
                    runQueue();
                    final JSONObject data = new JSONObject();
                    try {
                        data.put("taskId", taskId);
                    } catch (Exception ex) {
                    }
                    // Posted for finished and aborted tasks alike.
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_context != null && !((Activity) _context).isDestroyed()) {
                                getLetoContainer().notifyServiceSubscribeHandler("onDownloadTaskDone", data.toString(), 0);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    private void runQueue() {
        synchronized (this) {
            while (_concurrent < MAX_CONCURRENT && _nextTaskIndex < _queue.size()) {
                DownloadTask task = _queue.get(_nextTaskIndex);
                // The task counts as started before it runs, so a task that fails at once and
                // leaves through removeTask gives back this slot.
                ++_concurrent;
                ++_nextTaskIndex;
                runTask(task);
            }
        }
    }

    private ILetoContainer getLetoContainer() {
        // The context must be an ILetoContainer or an ILetoContainerProvider; any other type fails
        // the cast.
        return _context instanceof ILetoContainer ? (ILetoContainer) _context : ((ILetoContainerProvider) _context).getLetoContainer();
    }

    private static boolean hasParentSegment(String path) {
        // Splits on both forward and back slashes, so "a\..\b" is rejected too.
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}

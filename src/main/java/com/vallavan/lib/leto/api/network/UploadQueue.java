/*
 * Runs file uploads with at most three at a time, using the same queue scheme as the download
 * queue. addTask appends a task and calls runQueue; runTask checks the task's fields and posts the
 * file through OkHttpUtil.postFile. Every outcome leaves through removeTask, which frees a slot,
 * cancels any call, starts the next waiting task and posts onUploadTaskDone. All tasks share one
 * progress listener that sends onUploadProgressUpdate events to the container. Context, AppConfig
 * and Handler must be set before tasks are added.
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
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadQueue {
    /**
     * Entries before _nextTaskIndex are started and the rest are waiting; _concurrent counts the
     * started entries.
     */
    private List<UploadTask> _queue = new ArrayList<>();
    private int _nextTaskIndex = 0;
    private int _concurrent = 0;
    private Context _context;
    private Handler HANDLER;
    private AppConfig _appConfig;
    /**
     * One listener is shared by every task, and its events carry no taskId. Unlike the other
     * events here, it calls the container directly rather than through HANDLER.
     */
    private IProgressListener _listener = new IProgressListener() {
        @Override
        public void onProgressUpdate(long progress, long totalBytesSent, long totalBytesExpectedToSend) {
            final JSONObject data = new JSONObject();
            try {
                data.put("progress", progress);
                data.put("totalBytesSent", totalBytesSent);
                data.put("totalBytesExpectedToSend", totalBytesExpectedToSend);
            } catch (Exception ex) {
                LetoTrace.w("Page", "upload failed, assemble exception message to json error!");
            }
            getLetoContainer().notifyServiceSubscribeHandler("onUploadProgressUpdate", data.toString(), 0);
        }

        @Override
        public void abort() {

        }
    };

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
     * Holds the lock so that appending and starting tasks cannot interleave with removeTask.
     */
    public void addTask(UploadTask uploadTask) {
        synchronized (this) {
            _queue.add(uploadTask);
            runQueue();
        }
    }

    /**
     * Aborting goes through removeTask, which cancels the call if one was made and frees the slot
     * of a started task.
     */
    public void abortTask(int taskId) {
        removeTask(taskId);
    }

    private void runTask(final UploadTask task) {
        // An empty url, filePath or name fails with code 1 before any request is made.
        if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.filePath) || TextUtils.isEmpty(task.name)) {
            task.callback.onResult(AbsModule.packageResultData("uploadFile",1,null));
            removeTask(task.taskId);
            return;
        }
        // Rejects a path with a ".." segment. Unlike downloads, no query string is stripped first.
        if (hasParentSegment(task.filePath)) {
            task.callback.onResult(AbsModule.packageResultData("uploadFile",1,null));
            removeTask(task.taskId);
            return;
        }
        try {
            // The file path is mapped through AppConfig; exceptions from this step or from
            // postFile fall to the outer catch and report code 1.
            File uploadFile = _appConfig.resolveRealFile(_context, task.filePath);
            task.call = OkHttpUtil.postFile(task.url, task.name, task.header, task.formData, _listener, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            task.callback.onResult(AbsModule.packageResultData("uploadFile",1,null));
                            removeTask(task.taskId);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP status counts as success: the body text and the status code are
                    // returned with code 0.
                    if (response != null) {
                        final String data = response.body().string();
                        final JSONObject json = new JSONObject();
                        try {
                            json.put("data", data);
                            json.put("statusCode", response.code());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                task.callback.onResult(AbsModule.packageResultData("uploadFile",0,json));
                                removeTask(task.taskId);
                            }
                        });
                    } else {
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                task.callback.onResult(AbsModule.packageResultData("uploadFile",1,null));
                                removeTask(task.taskId);
                            }
                        });
                    }
                }
            }, uploadFile);
        } catch (Exception e) {
            task.callback.onResult(AbsModule.packageResultData("uploadFile",1,null));
            removeTask(task.taskId);
        }
    }

    private void removeTask(int taskId) {
        synchronized (this) {
            for (int i = 0, size = _queue.size(); i < size; i++) {
                UploadTask task = _queue.get(i);
                if (task.taskId == taskId) {
                    _queue.remove(i);
                    // A started entry sits before _nextTaskIndex. Removing it lowers the index so
                    // the first waiting task stays in place, and frees one slot.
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
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_context != null && !((Activity) _context).isDestroyed()) {
                                getLetoContainer().notifyServiceSubscribeHandler("onUploadTaskDone", data.toString(), 0);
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
            // The literal 3 is the same concurrency limit that the download queue uses.
            while (_concurrent < 3 && _nextTaskIndex < _queue.size()) {
                UploadTask task = _queue.get(_nextTaskIndex);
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
        // Splits on both forward and back slashes; only a whole ".." segment counts.
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}

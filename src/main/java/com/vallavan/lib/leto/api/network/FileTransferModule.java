/*
 * Turns a game's downloadFile and uploadFile calls into DownloadTask and UploadTask objects and
 * hands them to the matching queue, and sends each abort call to the queue its event name points
 * at. Both queues get the same context, config and the module's HANDLER, set once in the
 * constructor before any call can reach them. Task ids come from the game's "taskId" when present,
 * else from a counter shared by downloads and uploads. Calls whose parameters fail to parse are
 * answered at once with status 1.
 */
package com.vallavan.lib.leto.api.network;

import android.content.Context;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives games downloadFile and uploadFile, run by a DownloadQueue and an UploadQueue, and their
 * abort calls by the taskId the game gave (one is made up when it gave none). A transfer's answer
 * comes when it ends; its events carry the taskId.
 */
@LetoApi(names = {"downloadFile", "uploadFile", "DownloadTask_abort", "UploadTask_abort"})
public class FileTransferModule extends AbsModule {
    private final DownloadQueue mDownloads = new DownloadQueue();
    private final UploadQueue mUploads = new UploadQueue();
    // Shared by both kinds of transfer and advanced on every parsed call, even when the game
    // supplies its own taskId, because the argument is evaluated before optInt runs.
    private int mLastTaskId;

    public FileTransferModule(Context context, AppConfig appConfig) {
        super(context);
        mDownloads.setContext(context);
        mDownloads.setAppConfig(appConfig);
        mDownloads.setHandler(HANDLER);
        mUploads.setContext(context);
        mUploads.setAppConfig(appConfig);
        mUploads.setHandler(HANDLER);
    }

    public void downloadFile(String event, String params, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(params);
            DownloadTask task = new DownloadTask();
            // Example: counter at 3 and the game sends taskId 10, so the task gets 10 and the
            // counter becomes 4; with no taskId the task gets 5.
            task.taskId = json.optInt("taskId", ++mLastTaskId);
            task.url = json.optString("url");
            // optString gives "" when the game sent no filePath, and that empty value is what the
            // queue treats as "none given".
            task.filePath = json.optString("filePath");
            task.header = json.optJSONObject("header");
            task.callback = callback;
            mDownloads.addTask(task);
        } catch (JSONException e) {
            // Reached, for example, when params is not a JSON object; the task is never queued.
            callback.onResult(packageResultData(event, 1, null));
        }
    }

    public void uploadFile(String event, String params, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(params);
            UploadTask task = new UploadTask();
            task.taskId = json.optInt("taskId", ++mLastTaskId);
            task.url = json.optString("url");
            task.filePath = json.optString("filePath");
            task.name = json.optString("name");
            task.header = json.optJSONObject("header");
            task.formData = json.optJSONObject("formData");
            task.callback = callback;
            mUploads.addTask(task);
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
        }
    }

    /** DownloadTask_abort and UploadTask_abort. */
    public void abort(String event, String params, IApiCallback callback) {
        try {
            // Unlike the transfer calls, a missing or non-numeric taskId throws here and is
            // answered with status 1.
            int taskId = new JSONObject(params).getInt("taskId");
            // "UploadTask_abort" goes to the upload queue; every other event name,
            // DownloadTask_abort included, goes to downloads.
            if (event.startsWith("Upload")) {
                mUploads.abortTask(taskId);
            } else {
                mDownloads.abortTask(taskId);
            }
            // The abort call itself gets status 0 once abortTask returns.
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
        }
    }
}

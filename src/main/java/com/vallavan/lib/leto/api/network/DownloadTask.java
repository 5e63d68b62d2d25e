package com.vallavan.lib.leto.api.network;

import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONObject;

import okhttp3.Call;

/** A game's downloadFile call, as DownloadQueue runs it. */
public class DownloadTask {
    public int taskId;
    public String url;
    /** Where the file goes: a temp-file URL (wxfile://...); generated when the game gives none. */
    public String filePath;
    public JSONObject header;
    public IApiCallback callback;
    public Call call;
    public long totalBytesExpectedToWrite;
    public long totalBytesWritten;
    public long progress;
}

package com.vallavan.lib.leto.api.network;

import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONObject;

import okhttp3.Call;

/** A game's uploadFile call, as UploadQueue runs it. */
public class UploadTask {
    public int taskId;
    public String url;
    /** The file to send: a temp-file URL (wxfile://...). */
    public String filePath;
    /** The name of the file's part in the multipart body. */
    public String name;
    public JSONObject header;
    public JSONObject formData;
    public IApiCallback callback;
    public Call call;
}

package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONObject;

/** A callback for native callers of the dispatcher: hands on the result as JSON text. */
public class ApiCallback implements IApiCallback {
    protected final String mEvent;
    protected final String mCallbackId;

    public ApiCallback(String event, String callbackId) {
        mEvent = event;
        mCallbackId = callbackId;
    }

    @Override
    public void onResult(JSONObject result) {
        onResult(result.toString());
    }

    public void onResult(String dataStr) {
    }
}

package com.vallavan.lib.leto.interfaces;

import org.json.JSONObject;

/** Answers one API call of a game with the result object built by AbsModule.packageResultData. */
public interface IApiCallback {
    void onResult(JSONObject result);
}

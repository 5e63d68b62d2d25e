package com.pelnefen.game.base.http;

import com.pelnefen.game.base.util.MD5;

/**
 * The body of a POST to the platform's server: the request bean's JSON, sent as it is, and its
 * key (the MD5 of the JSON) that the request's HttpCallbackDecode is made with.
 */
public class HttpParamsBuild {
    private final String mJson;
    private final String mAuthKey;

    public HttpParamsBuild(String json) {
        mJson = json == null ? "{}" : json;
        mAuthKey = MD5.md5(mJson);
    }

    public String getAuthkey() {
        return mAuthKey;
    }

    /** The POST body: the JSON as it is. */
    public com.kymjs.rxvolley.client.HttpParams getHttpParams() {
        com.kymjs.rxvolley.client.HttpParams params = new com.kymjs.rxvolley.client.HttpParams();
        params.putJsonParams(mJson);
        return params;
    }
}

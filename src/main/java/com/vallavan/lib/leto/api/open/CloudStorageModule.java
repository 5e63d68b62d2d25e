package com.vallavan.lib.leto.api.open;

import android.content.Context;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each name listed here matches a public method below that takes (event, data, callback).
 */
@LetoApi(names = {"getUserCloudStorage", "getGroupCloudStorage",
        "getFriendCloudStorage", "removeUserCloudStorage", "setUserCloudStorage"})
public class CloudStorageModule extends AbsModule {
    private AppConfig mAppConfig;

    public CloudStorageModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void getUserCloudStorage(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            JSONArray keyList = payload.optJSONArray("keyList");
            JSONObject ret = new JSONObject();
            JSONArray KVDataList = new JSONArray();
            // ret holds the array by reference, so entries added in the loop below still appear in
            // the reply.
            ret.put("KVDataList", KVDataList);
            for (int i = 0, count = keyList.length(); i < count; i++) {
                String key = keyList.optString(i);
                JSONObject kvData = new JSONObject();
                kvData.put("key", key);
                kvData.put("value", "todo");
                KVDataList.put(kvData);
            }
            callback.onResult(packageResultData(event, 0, ret));
        } catch (JSONException e) {
            // Status 1 carries no data, so the caller only learns that the call failed.
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }

    }

    public void getGroupCloudStorage(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            JSONArray keyList = payload.optJSONArray("keyList");
            String shareTicket = payload.optString("shareTicket");
            JSONObject ret = new JSONObject();
            // The reply is an empty object whatever keyList or shareTicket held; only malformed
            // JSON in data changes the outcome.
            callback.onResult(packageResultData(event, 0, ret));

        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }

    public void getFriendCloudStorage(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            JSONArray keyList = payload.optJSONArray("keyList");
            String shareTicket = payload.optString("shareTicket");
            JSONObject ret = new JSONObject();
            callback.onResult(packageResultData(event, 0, ret));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }

    public void removeUserCloudStorage(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            JSONArray keyList = payload.optJSONArray("keyList");
            // The success reply carries no data; the keys in data do not affect it.
            callback.onResult(packageResultData(event, 0, null));

        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }
    public void setUserCloudStorage(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            JSONArray KVDataList = payload.optJSONArray("KVDataList");
            // Status 0 is sent for any well-formed data, whatever KVDataList contains.
            callback.onResult(packageResultData(event, 0, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }
}

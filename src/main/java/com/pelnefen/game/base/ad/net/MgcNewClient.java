/*
 * Requests the ad policy with the app's channel id and version name through this class's own
 * OkHttpClient rather than OkHttpUtil. answer() turns each handled outcome into one main-thread
 * callback. Failure codes are strings: "-1" for a network error, "-2" for a body that is not the
 * expected JSON, otherwise the server's code as text.
 */
package com.pelnefen.game.base.ad.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnefen.game.base.ad.bean.MgcAdNewPolicy;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the app's ad policy from the platform's server. The answer is {"code":200,"msg":..,
 * "data":policy}; the callback runs on the main thread.
 */
public class MgcNewClient {
    /**
     * One client for all requests, so they share OkHttp's connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface CallBack {
        void onSuccess(MgcAdNewPolicy policy);

        void onFail(String code, String msg);
    }

    public static void getNewAdConfig(Context context, final CallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException on the caller's thread if the base URL is
        // malformed; addQueryParameter encodes both values.
        HttpUrl url = HttpUrl.get(SdkApi.getNewAdConfig()).newBuilder()
                .addQueryParameter("channel_id", BaseAppUtil.getChannelID(context))
                .addQueryParameter("version", BaseAppUtil.getAppVersionName(context))
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message may be null and is passed on as it is.
                answer(callBack, null, "-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the try, so only errors in parsing and field access
                // below become "-2" failures.
                String body = response.body().string();
                try {
                    JsonObject json = new Gson().fromJson(body, JsonObject.class);
                    int code = json.get("code").getAsInt();
                    if (code == 200) {
                        // A missing or JSON-null data field gives a null policy, which still goes
                        // to onSuccess.
                        answer(callBack, new Gson().fromJson(json.get("data"), MgcAdNewPolicy.class), null, null);
                    } else {
                        answer(callBack, null, String.valueOf(code), json.has("msg") ? json.get("msg").getAsString() : "");
                    }
                } catch (RuntimeException e) {
                    answer(callBack, null, "-2", "bad answer: " + e.getMessage());
                }
            }
        });
    }

    /** Hands the policy (code null) or the failure to the callback on the main thread. */
    private static void answer(final CallBack callBack, final MgcAdNewPolicy policy, final String code, final String msg) {
        // A new Handler for each answer; all of them post to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null code is what marks success, so every failure path must pass a non-null
                // code.
                if (code == null) {
                    callBack.onSuccess(policy);
                } else {
                    callBack.onFail(code, msg);
                }
            }
        });
    }
}

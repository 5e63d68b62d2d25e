/*
 * Each public fetch hands its endpoint to get(), which adds the channel id and user id, runs the
 * call on OkHttp, parses the envelope and posts onSuccess or onFail to the main thread. Failure
 * codes: -1 for a network error, -2 for an answer that does not parse, otherwise the server's own
 * non-200 code. ApiAdClient reuses get() with its own URL, so its ads come back the same way.
 */
package com.pelnefen.game.base.ad.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The platform's own ads: the default video ad (played when no configured ad loads) and the
 * integral-wall task list. Answers are {"code":200,"msg":..,"data":[ads]}; callbacks run on the
 * main thread, an empty list counting as success with no ads.
 */
public class MgcClient {
    /**
     * One Handler bound to the main looper when the class loads, whichever thread that is, shared
     * by get() and fail().
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getDefaultVideoAd(Context context, IAdCallback callback) {
        get(context, SdkApi.getDefaultVideoAd(), callback);
    }

    public static void getMgcIntegralTaskList(Context context, IAdCallback callback) {
        get(context, SdkApi.getIntegralTaskList(), callback);
    }

    /** The task to offer: the first whose app is not installed yet, else the first. */
    public static MgcAdBean getActivityAdBean(Context context, List<MgcAdBean> tasks) {
        // A task with no package name counts as not installed and is picked at once.
        for (MgcAdBean task : tasks) {
            if (task.dappPkgName == null || !BaseAppUtil.isInstallApp(context, task.dappPkgName)) {
                return task;
            }
        }
        // Reached only when every task's app is installed. An empty list throws
        // IndexOutOfBoundsException here, so callers must pass at least one task.
        return tasks.get(0);
    }

    /**
     * Package-private so that ApiAdClient can send its own URLs through the same parsing and
     * callback path.
     */
    static void get(Context context, String url, final IAdCallback callback) {
        // These are appended after any parameters already in the URL, so ApiAdClient's platform,
        // app_id and pos_id come first.
        url = OkHttpUtil.appendUrlParam(url, "channel_id", BaseAppUtil.getChannelID(context));
        url = OkHttpUtil.appendUrlParam(url, "mobile", LoginManager.getUserId(context));
        OkHttpUtil.enqueue(new Request.Builder().url(url).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null.
                fail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON, or one lacking "code", throws a RuntimeException
                    // (for example a NullPointerException from json.get("code")), which the catch
                    // below reports as -2.
                    JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
                    int code = json.get("code").getAsInt();
                    if (code != 200) {
                        // msg is optional in the answer; an empty string is sent when it is
                        // absent.
                        fail(callback, code, json.has("msg") ? json.get("msg").getAsString() : "");
                        return;
                    }
                    // A missing or JSON-null data field makes Gson return null, and that null goes
                    // to onSuccess as it is.
                    final List<MgcAdBean> ads = new Gson().fromJson(json.get("data"), new TypeToken<List<MgcAdBean>>() {
                    }.getType());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ads);
                        }
                    });
                } catch (RuntimeException e) {
                    fail(callback, -2, "bad answer: " + e.getMessage());
                }
            }
        });
    }

    private static void fail(final IAdCallback callback, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }
}

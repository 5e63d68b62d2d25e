/*
 * Posts integral-wall task steps to the statistics endpoint as JSON, queued through OkHttpUtil
 * with a callback that only logs failures and closes responses. Each public method names a step
 * and passes its ids to report, which builds a map with the kind, step, ids, status and user id,
 * adds the wall app's name, package and APK status when info is given, and serializes the map with
 * Gson. Unlike GameStatisticManager, no channel id is added.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.IntegralWallInfo;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports the steps of an integral-wall task (list loaded, download, install, open, video) to the
 * platform's statistics (SdkApi.getStatisticReport), kind "integral_task", fire and forget.
 */
public class IntegralTaskReportManager {
    private static final String TAG = "IntegralTaskReport";

    /**
     * Callers set status only for the "loaded" step; every other step sends 0.
     */
    private static void report(Context ctx, String step, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId, int status) {
        Map<String, Object> body = new HashMap<>();
        body.put("kind", "integral_task");
        body.put("step", step);
        body.put("client_key", ckey);
        body.put("app_id", gameId);
        body.put("wall_type", wallType);
        body.put("ad_platform_id", adPlatformId);
        body.put("status", status);
        // The signed-in mobile, or the device's guest id before any login.
        body.put("mobile", LoginManager.getUserId(ctx));
        // Without info the three app keys are left out of the body rather than sent empty.
        if (info != null) {
            body.put("dapp_name", info.dappName);
            body.put("dapp_pkg", info.pkgName);
            body.put("apk_status", info.apkStatus);
        }
        Request request = new Request.Builder().url(SdkApi.getStatisticReport())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body))).build();
        OkHttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LetoTrace.w(TAG, "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed unread; the server's answer never reaches the caller.
                response.close();
            }
        });
    }

    /** status 0: tasks loaded, 1: none. */
    public static void sendLoadedIntegralTask(Context ctx, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId, int status) {
        report(ctx, "loaded", ckey, gameId, wallType, info, adPlatformId, status);
    }

    public static void sendDownloadStart(Context ctx, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId) {
        report(ctx, "download_start", ckey, gameId, wallType, info, adPlatformId, 0);
    }

    public static void sendDownloadSucceed(Context ctx, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId) {
        report(ctx, "download_succeed", ckey, gameId, wallType, info, adPlatformId, 0);
    }

    public static void sendInstallSucceed(Context ctx, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId) {
        report(ctx, "install_succeed", ckey, gameId, wallType, info, adPlatformId, 0);
    }

    public static void sendOpenApp(Context ctx, String ckey, String gameId, int wallType, IntegralWallInfo info, int adPlatformId) {
        report(ctx, "open_app", ckey, gameId, wallType, info, adPlatformId, 0);
    }

    public static void sendVideoClick(Context ctx, String ckey, String gameId, int wallType) {
        // A video tap has no wall app, so info is null and the ad platform id is 0.
        report(ctx, "video_click", ckey, gameId, wallType, null, 0, 0);
    }
}

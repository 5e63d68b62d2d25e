package com.pelnefen.game.base.statistic;

import android.content.Context;

import com.google.a.a.a.a.a.a_2;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Reports game clicks, game-info fetches and game starts to the platform's statistics endpoint. */
public class GameStatisticManager {
    private static final String TAG = "GameStatistic";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void statisticClickGameLog(Context context, String gameId, LetoScene scene, String clientKey, String tag,
                                             int compact, int position, int compactId, int gcId, String gcSource) {
        send(context, "click", "game_id", gameId, "scene", scene.ordinal(), "client_key", clientKey, "tag", tag,
                "compact", compact, "position", position, "compact_id", compactId, "gc_id", gcId, "gc_source", gcSource);
    }

    public static void statisticClickGameLog(Context context, String gameId, LetoScene scene, String clientKey, String tag,
                                             int compact, int position) {
        send(context, "click", "game_id", gameId, "scene", scene.ordinal(), "client_key", clientKey, "tag", tag,
                "compact", compact, "position", position);
    }

    public static void statisticGameInfoLog(Context context, String gameId, int event, int scene, String clientKey, String tag,
                                            long duration, int status, String msg, int packageType, String version, int compact, String extra) {
        send(context, "game_info", "game_id", gameId, "event", event, "scene", scene, "client_key", clientKey, "tag", tag,
                "duration", duration, "status", status, "msg", msg, "package_type", packageType, "version", version,
                "compact", compact, "extra", extra);
    }

    public static void statisticGameLog(Context context, String gameId, int event, int loginStep, int scene, String clientKey,
                                        long duration, int status, String msg, int packageType, String version, int compact,
                                        int position, String extra) {
        send(context, "game", "game_id", gameId, "event", event, "step", loginStep, "scene", scene, "client_key", clientKey,
                "duration", duration, "status", status, "msg", msg, "package_type", packageType, "version", version,
                "compact", compact, "position", position, "extra", extra);
    }

    public static void statisticGameLog(Context context, String gameId, int event, int scene, String clientKey, String tag,
                                        long duration, int status, String msg, int packageType, String version, int compact,
                                        int position, String extra) {
        send(context, "game", "game_id", gameId, "event", event, "scene", scene, "client_key", clientKey, "tag", tag,
                "duration", duration, "status", status, "msg", msg, "package_type", packageType, "version", version,
                "compact", compact, "position", position, "extra", extra);
    }

    /** Posts one record (type plus key/value pairs) as JSON; nothing waits for the answer. */
    private static void send(Context context, String type, Object... pairs) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("channel_id", BaseAppUtil.getChannelID(context));
            for (int i = 0; i < pairs.length; i += 2) {
                record.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            a_2.a(e);
        }
        LetoTrace.d(TAG, record.toString());
        Request request = new Request.Builder().url(SdkApi.getGameStatistic())
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), record.toString())).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LetoTrace.w(TAG, "statistics not sent: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}

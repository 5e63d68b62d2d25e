/*
 * Sends statistics records to the server as JSON POSTs queued through OkHttpUtil, without waiting
 * for an answer. Every record ends in report, which takes alternating key and value arguments,
 * adds the record's kind, the user id from LoginManager and the channel id from the manifest, and
 * posts the body to SdkApi.getStatisticReport. The game and game-info methods pass a caller's
 * callback through; click and benefit records never take one, so their answers are only logged.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;

import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports statistics events to the platform's server (SdkApi.getStatisticReport): one JSON POST
 * per event, fire and forget, with its kind ("game", "game_info", "click", "benefit"), the
 * caller's fields, the user id and the app's channel id. A given callback gets the server's answer.
 */
public class GameStatisticManager {
    private static final String TAG = "GameStatisticManager";
    /**
     * Content type of every body posted here.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * fields must alternate a String key and its value; a trailing key with no value is dropped by
     * the loop bound.
     */
    private static void report(Context context, String kind, HttpCallbackDecode<Object> callback, Object... fields) {
        final JSONObject body = new JSONObject();
        try {
            body.put("kind", kind);
            // The signed-in mobile or, before any login, the device's guest id, so the key
            // "mobile" may hold either.
            body.put("mobile", LoginManager.getUserId(context));
            body.put("channel_id", BaseAppUtil.getChannelID(context));
            // Pairs are read two at a time: with six entries i takes 0, 2 and 4; with seven, the
            // seventh is skipped because 6 + 1 is not below 7.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // A null value is stored as JSONObject.NULL, so the key is still sent as a JSON
                // null instead of being removed as put with null would do.
                body.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
            }
        } catch (JSONException e) {
            LetoTrace.w(TAG, "bad statistic: " + e);
            return;
        }
        Request request = new Request.Builder()
                .url(SdkApi.getStatisticReport())
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // A caller's callback replaces the default one entirely and so must handle the response
        // itself; the default only logs and closes it.
        OkHttpUtil.enqueue(request, callback != null ? callback : new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LetoTrace.w(TAG, "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // optInt gives 0 when the record has no "event" key, as with click records.
                LetoTrace.d(TAG, "reported " + body.optString("kind") + " " + body.optInt("event") + ": HTTP " + response.code());
                // Closing releases the connection; the body is never read.
                response.close();
            }
        });
    }

    /** A step of a game start (event, login step, scene, ...). */
    public static void statisticGameLog(Context context, String appId, int event, int loginStep, int scene, String clientKey,
                                        long duration, int result, String msg, int packageType, String version, int compact,
                                        int adId, HttpCallbackDecode<Object> callback) {
        // This overload carries a login step; the next one swaps it for an extra text.
        report(context, "game", callback, "app_id", appId, "event", event, "login_step", loginStep, "scene", scene,
                "client_key", clientKey, "duration", duration, "result", result, "msg", msg, "package_type", packageType,
                "version", version, "compact", compact, "ad_id", adId);
    }

    /** A game event with an extra text (download, unzip, cancel, ...). */
    public static void statisticGameLog(Context context, String appId, int event, int scene, String clientKey, String extra,
                                        long duration, int result, String msg, int packageType, String version, int compact,
                                        int adId, HttpCallbackDecode<Object> callback) {
        // Same kind "game" as the other overloads; the "extra" key without "login_step" is what
        // marks this shape.
        report(context, "game", callback, "app_id", appId, "event", event, "scene", scene, "client_key", clientKey,
                "extra", extra, "duration", duration, "result", result, "msg", msg, "package_type", packageType,
                "version", version, "compact", compact, "ad_id", adId);
    }

    /** An in-game ad event with the ad's info as JSON. */
    public static void statisticGameLog(Context context, String appId, int event, int scene, String clientKey, long duration,
                                        int result, String msg, int packageType, String version, String adInfo, int compact,
                                        int adId, HttpCallbackDecode<Object> callback) {
        // adInfo arrives as text already in JSON form and is sent as a string value, not as a
        // nested object.
        report(context, "game", callback, "app_id", appId, "event", event, "scene", scene, "client_key", clientKey,
                "duration", duration, "result", result, "msg", msg, "package_type", packageType, "version", version,
                "ad_info", adInfo, "compact", compact, "ad_id", adId);
    }

    /** A video ad event with its full set of fields (the video scene among them). */
    public static void statisticGameLog(Context context, String appId, int event, int loginStep, int scene, String clientKey,
                                        long duration, int result, String msg, int packageType, String version, String adInfo,
                                        boolean flag, int value1, int value2, int value3, int compact, int value4, int value5,
                                        int value6, String extra, int videoScene, HttpCallbackDecode<Object> callback) {
        // flag goes out as a JSON true or false; unlike the other game overloads this one sends no
        // "ad_id".
        report(context, "game", callback, "app_id", appId, "event", event, "login_step", loginStep, "scene", scene,
                "client_key", clientKey, "duration", duration, "result", result, "msg", msg, "package_type", packageType,
                "version", version, "ad_info", adInfo, "flag", flag, "value1", value1, "value2", value2, "value3", value3,
                "compact", compact, "value4", value4, "value5", value5, "value6", value6, "extra", extra,
                "video_scene", videoScene);
    }

    /** Fetching a game's info. */
    public static void statisticGameInfoLog(Context context, String gameId, int event, int scene, String clientKey, String extra,
                                            long duration, int result, String msg, int packageType, String version, int compact,
                                            HttpCallbackDecode<Object> callback) {
        // The game id goes out under "app_id", as in the click and benefit records.
        report(context, "game_info", callback, "app_id", gameId, "event", event, "scene", scene, "client_key", clientKey,
                "extra", extra, "duration", duration, "result", result, "msg", msg, "package_type", packageType,
                "version", version, "compact", compact);
    }

    /** A tap on a game, with the scene (an enum, sent as its ordinal) it was tapped in. */
    public static void statisticClickGameLog(Context context, String gameId, Enum<?> scene, String clientKey, String extra,
                                             int compact, int position) {
        // Fills the game-centre fields with 0, 0 and an empty source.
        statisticClickGameLog(context, gameId, scene, clientKey, extra, compact, position, 0, 0, "");
    }

    /** A tap on a game in a game-centre list, with the list's ids. */
    public static void statisticClickGameLog(Context context, String gameId, Enum<?> scene, String clientKey, String extra,
                                             int compact, int position, int compactId, int gcId, String gcSource) {
        // A null scene is sent as 0, the same value as the first constant's ordinal.
        report(context, "click", null, "app_id", gameId, "scene", scene == null ? 0 : scene.ordinal(),
                "client_key", clientKey, "extra", extra, "compact", compact, "position", position,
                "compact_id", compactId, "gc_id", gcId, "gc_source", gcSource);
    }

    /** A coin or red-pack event. */
    public static void statisticBenefitLog(Context context, String gameId, int event, int coin, int value, int videoRatio,
                                           int scene, String benefitType, int id) {
        // No callback is passed, so the answer is only logged.
        report(context, "benefit", null, "app_id", gameId, "event", event, "coin", coin, "value", value,
                "video_ratio", videoRatio, "scene", scene, "benefit_type", benefitType, "id", id);
    }
}

/*
 * startPay builds a JSON body from the app id, the signed-in user and the order (turned to JSON by
 * Gson), wraps it in HttpParamsBuild and posts it through RxVolley. The decoding callback is keyed
 * with the params' auth key. Success and failure both end in a single PayEvent on the default
 * EventBus, so listeners learn the outcome there rather than from a return value.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.event.PayEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.vallavan.lib.leto.api.bean.CustomPayParam;

import org.greenrobot.eventbus.EventBus;

/**
 * Pays a game's order: the order goes with the signed-in user to the billing service
 * (SdkApi.getPayOrder), and its answer ends as a PayEvent: payResult 1 when the order is paid
 * (pay_status 1), else 2 with the service's code and message.
 */
public class MgcPayUtil {
    /**
     * The event's payResult uses only these two values, whatever pay_status the service sends.
     */
    public static final int PAID = 1;
    public static final int NOT_PAID = 2;

    public static void startPay(Context context, final String appId, CustomPayParam order) {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", appId);
        body.addProperty("mobile", LoginManager.getUserId(context));
        body.addProperty("user_token", LoginManager.getUserToken(context));
        body.add("order", new Gson().toJsonTree(order));
        HttpParamsBuild params = new HttpParamsBuild(body.toString());
        HttpCallbackDecode<JsonObject> callback = new HttpCallbackDecode<JsonObject>(context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(JsonObject data) {
                String orderId = data != null && data.has("order_id") ? data.get("order_id").getAsString() : "";
                // A missing pay_status counts as NOT_PAID, so an incomplete answer is reported as
                // unpaid.
                int status = data != null && data.has("pay_status") ? data.get("pay_status").getAsInt() : NOT_PAID;
                String msg = data != null && data.has("msg") ? data.get("msg").getAsString() : "";
                // An unpaid answer's status becomes the event code, e.g. pay_status 3 gives
                // payResult 2 with code "3". A paid one gets code "0".
                EventBus.getDefault().post(status == PAID
                        ? new PayEvent(appId, PAID, orderId, "0", msg)
                        : new PayEvent(appId, NOT_PAID, orderId, String.valueOf(status), msg));
            }

            @Override
            public void onFailure(String code, String msg) {
                // Failures carry no order id, only the service's code and message.
                EventBus.getDefault().post(new PayEvent(appId, NOT_PAID, "", code, msg));
            }
        };
        callback.setShowTs(false);
        // setTag(context) ties the request to the caller's context, and shouldCache(false) keeps a
        // payment answer from being served from cache.
        new RxVolley.Builder().url(SdkApi.getPayOrder()).params(params.getHttpParams())
                .httpMethod(RxVolley.Method.POST).callback(callback).setTag(context).shouldCache(false).doTask();
    }
}

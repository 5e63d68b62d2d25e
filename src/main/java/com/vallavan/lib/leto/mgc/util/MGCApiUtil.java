package com.vallavan.lib.leto.mgc.util;

import android.content.Context;

import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;

import okhttp3.Request;

/** The platform's coin service: the user's coins, and coins added for a game. */
public class MGCApiUtil {
    public static void getUserCoin(Context context, HttpCallbackDecode<GetUserCoinResultBean> callback) {
        String url = OkHttpUtil.appendUrlParam(SdkApi.getBaseUrl() + "api/coin/user", "mobile", LoginManager.getUserId(context));
        OkHttpUtil.enqueue(new Request.Builder().url(url).build(), callback);
    }

    /** Adds coins for the game; reason 15 is an integral-wall task. */
    public static void addCoin(Context context, String appId, int coin, String tag, int reason, HttpCallbackDecode<AddCoinResultBean> callback) {
        String url = SdkApi.getBaseUrl() + "api/coin/add";
        url = OkHttpUtil.appendUrlParam(url, "mobile", LoginManager.getUserId(context));
        url = OkHttpUtil.appendUrlParam(url, "app_id", appId);
        url = OkHttpUtil.appendUrlParam(url, "coin", String.valueOf(coin));
        url = OkHttpUtil.appendUrlParam(url, "tag", tag);
        url = OkHttpUtil.appendUrlParam(url, "reason", String.valueOf(reason));
        OkHttpUtil.enqueue(new Request.Builder().url(url).build(), callback);
    }
}

package com.pelnefen.game.base.ad.net;

import android.content.Context;

import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.OkHttpUtil;

/**
 * Ads an "API" config serves as data (type 2): the platform's server asks the config's ad source
 * for its position and answers the ads, as MgcClient's answers.
 */
public class ApiAdClient {
    public static void getVideoAd(Context context, AdConfig config, IAdCallback callback) {
        String url = OkHttpUtil.appendUrlParam(SdkApi.getApiVideoAd(), "platform", config.getPlatform());
        url = OkHttpUtil.appendUrlParam(url, "app_id", config.getApp_id());
        url = OkHttpUtil.appendUrlParam(url, "pos_id", config.getVideo_pos_id());
        MgcClient.get(context, url, callback);
    }
}

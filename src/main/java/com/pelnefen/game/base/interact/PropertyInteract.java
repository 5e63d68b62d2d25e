/*
 * Posts the user's id as JSON to the property endpoint and relays the decoded
 * MgcPropertyResultBean, or the failure, to the caller's CallBack; the decoding callback is built
 * with the key of the same HttpParamsBuild that makes the body.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

/** Fetches the property the server keeps for a user. */
public class PropertyInteract {

    public interface CallBack {
        void onSuccess(MgcPropertyResultBean resultBean);

        void onFail(String code, String msg);
    }

    public void loadMgcProperty(Context context, String userId, final CallBack callBack) {
        LoginRequestBean bean = new LoginRequestBean();
        // The user id is sent in the bean's mobile field.
        bean.setMobile(userId);
        HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(bean));
        HttpCallbackDecode<MgcPropertyResultBean> callback = new HttpCallbackDecode<MgcPropertyResultBean>(context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(MgcPropertyResultBean data) {
                // data is null when the server's answer carries no data, and it is passed on as
                // null.
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Replaces the base handler, so a failure reaches only the CallBack, with no toast
                // or log.
                callBack.onFail(code, msg);
            }
        };
        callback.setShowTs(false);
        new RxVolley.Builder().url(SdkApi.getUserProperty()).params(params.getHttpParams())
                .httpMethod(RxVolley.Method.POST).callback(callback).setTag(context).shouldCache(false).doTask();
    }
}

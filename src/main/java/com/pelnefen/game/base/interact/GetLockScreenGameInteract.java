/*
 * Fetches the list of lock-screen games for an app ID with a POST and passes the decoded list, or
 * the error code and message, to a listener. The app ID is put in a request bean, turned into JSON
 * with Gson and wrapped by HttpParamsBuild. That builder supplies both the request params and the
 * auth key given to the callback.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LockScreenGameResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.MResource;

import java.util.List;

public class GetLockScreenGameInteract {

    public interface GetGameListListener {
        void onSuccess(List<LockScreenGameResultBean> gameList);

        void onFail(String code, String msg);
    }

    public static void getLockScreenGameList(final Context context, String appId, GetGameListListener listener) {
        try {
            BaseRequestBean bean = new BaseRequestBean();
            bean.setApp_id(appId);
            String json = new Gson().toJson(bean);
            final HttpParamsBuild httpParamsBuild = new HttpParamsBuild(json);
            // The callback is built with the auth key from the same HttpParamsBuild that produced
            // the request params.
            HttpCallbackDecode<List<LockScreenGameResultBean>> callBack = new HttpCallbackDecode<List<LockScreenGameResultBean>>(context, httpParamsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(List<LockScreenGameResultBean> data) {
                    // The list is passed on as decoded, with no null check, unlike the game-info
                    // request.
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (listener != null) {
                        listener.onFail(code, msg);
                    }
                }
            };
            // The callback's built-in display options are switched off, so this call shows no
            // loading UI of its own.
            callBack.setShowTs(false);
            callBack.setLoadingCancel(false);
            callBack.setShowLoading(false);
            callBack.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            new RxVolley.Builder()
                    .url(SdkApi.getLockScreenGame())
                    .params(httpParamsBuild.getHttpParams())
                    .httpMethod(RxVolley.Method.POST)
                    .callback(callBack)
                    .setTag(context)
                    .doTask();
        } catch (Exception e) {
            // Any exception while building the request reaches the listener as code "-1" with the
            // exception's message, which may be null.
            e.printStackTrace();

            if (listener != null) {
                listener.onFail("-1", e.getMessage());
            }
        }
    }

}

/*
 * Asks the SDK server for a game's info with a GET whose query carries a fixed token, the channel
 * ID, the package name and the game ID. The decoded GameModel, or an error code and message, goes
 * to a listener. The first overload can show a loading dialog and handles retries itself by
 * calling itself again with a smaller retry count. The second relies on the HTTP library's own
 * retries. Both report a null result or a setup exception to onFail with code "-1".
 */
package com.pelnefen.game.base.interact;

import android.content.Context;
import android.support.annotation.Keep;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

@Keep
public class GetGameInfoInteract {

    /**
     * Total retry budget; the remaining count is subtracted from it to number the retry query
     * parameter.
     */
    public static final int max_try = 2;

    @Keep
    public interface GetGameInfoListener {
        void onSuccess(GameModel gameModel);

        void onFail(String code, String msg);
    }

    /**
     * retryNum is how many further attempts remain after this one; each failure calls this method
     * again with retryNum - 1 until it reaches 0.
     */
    public static void getGameInfo(final Context context, String appId, boolean isShowLoading, boolean hasRetry, int retryNum, GetGameInfoListener getGameInfoListener) {
        try {
            String url = SdkApi.getGameInfo() +
                    "?open_token=" +
                    "YOUR_OPEN_TOKEN" +
                    "&app_id=" +
                    BaseAppUtil.getChannelID(context) +
                    "&packagename=" +
                    context.getPackageName() +
                    "&game_id=" +
                    appId;

            // The isShowing check keeps a retry from opening a second dialog, so the one from the
            // first attempt stays up across retries.
            if (isShowLoading && !DialogUtil.isShowing()) {
                DialogUtil.showDialog(context, "");
            }

            if(hasRetry){
                // Example with retryNum 2: the first attempt gets counter 0 and no parameter, the
                // first retry (retryNum 1) sends "&retry=1" and the second (retryNum 0) sends
                // "&retry=2".
                int retryCounter = max_try - retryNum;
                if(retryCounter > 0){
                    url += "&retry=" + retryCounter;
                }
            }

            HttpCallbackDecode<GameModel> callBack = new HttpCallbackDecode<GameModel>(context, null) {

                @Override
                public void onDataSuccess(GameModel data) {
                    // A success with a null body becomes a failure with code "-1" and a localized
                    // message.
                    if (null != data) {
                        if (getGameInfoListener != null) {
                            getGameInfoListener.onSuccess(data);
                        }
                    } else if (getGameInfoListener != null) {
                        getGameInfoListener.onFail("-1", context.getResources().getString(MResource
                                .getIdByName(context, "R.string.leto_error_get_game_info")));
                    }

                    // The dialog closes only after the listener has run.
                    if (isShowLoading && DialogUtil.isShowing()) {
                        DialogUtil.dismissDialog();
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(String code, String msg) {
                    // While attempts remain, the failure is swallowed and the request is sent
                    // again, so the listener sees only the last failure.
                    if(retryNum > 0){
                        getGameInfo(context, appId, isShowLoading, hasRetry, retryNum - 1, getGameInfoListener);
                        return;
                    }
                    if (isShowLoading) {
                        if (DialogUtil.isShowing()) {
                            DialogUtil.dismissDialog();
                        }
                        // The toast appears only when a loading dialog was asked for.
                        ToastUtil.s(context, msg);
                    }
                    if (getGameInfoListener != null) {
                        getGameInfoListener.onFail(code, msg);
                    }
                }
            };
            // The callback's own display options are switched off, so any dialog here is driven
            // through DialogUtil.
            callBack.setShowTs(false);
            callBack.setLoadingCancel(false);
            callBack.setShowLoading(false);
            callBack.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            // Timeout of 10,000 ms, no library retries and backoff multiplier 1.0, so retries come
            // only from the recursion above.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000,0,1.0f);
            // Caching is off so every attempt reaches the server; the request is tagged with the
            // context.
            new RxVolley.Builder()
                    .retryPolicy(retryPolicy)
                    .shouldCache(false)
                    .url(url)
                    .callback(callBack)
                    .setTag(context)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();

            // Covers failures while building the URL or starting the request, such as a missing
            // string resource.
            if (getGameInfoListener != null) {
                getGameInfoListener.onFail("-1", e.getMessage());
            }
        }
    }

    /**
     * Single-shot variant with no dialog of its own and no retry parameter; the library retries up
     * to twice instead.
     */
    public static void getGameInfo(final Context context, String appId, GetGameInfoListener getGameInfoListener) {
        try {
            String url = SdkApi.getGameInfo() +
                    "?open_token=" +
                    "YOUR_OPEN_TOKEN" +
                    "&app_id=" +
                    BaseAppUtil.getChannelID(context) +
                    "&packagename=" +
                    context.getPackageName() +
                    "&game_id=" +
                    appId;
            HttpCallbackDecode<GameModel> callBack = new HttpCallbackDecode<GameModel>(context, null) {

                @Override
                public void onDataSuccess(GameModel data) {
                    if (null != data) {
                        if (getGameInfoListener != null) {
                            getGameInfoListener.onSuccess(data);
                        }
                    } else {
                        if (getGameInfoListener != null) {
                            getGameInfoListener.onFail("-1",
                                    context.getResources().getString(MResource
                                            .getIdByName(context, "R.string.leto_error_get_game_info")));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Closes any shared dialog still showing once the request ends; errors from
                    // dismissing it are ignored.
                    try {
                        if (DialogUtil.isShowing()) {
                            DialogUtil.dismissDialog();
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (getGameInfoListener != null) {
                        getGameInfoListener.onFail(code, msg);
                    }
                }
            };
            callBack.setShowTs(false);
            callBack.setLoadingCancel(false);
            callBack.setShowLoading(false);
            callBack.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            // Same 10,000 ms timeout as above, but with two library-level retries.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000,2,1.0f);
            new RxVolley.Builder()
                    .retryPolicy(retryPolicy)
                    .shouldCache(false)
                    .url(url)
                    .callback(callBack)
                    .setTag(context)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();

            if (getGameInfoListener != null) {
                getGameInfoListener.onFail("-1", e.getMessage());
            }
        }
    }
}

/*
 * Builds a URL from the channel id and the game's id, sends it with RxVolley, and relays the
 * decoded list or the failure to the caller's GetGameListListener on the main thread.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.util.ArrayList;
import java.util.List;

/** Fetches the games the server recommends to players of a game ("guess you like"). */
public class GetRecommentGameInteract {

    public interface GetGameListListener {
        void onSuccess(List<GameModel> list);

        void onFail(String code, String msg);
    }

    /** An answer without data counts as an empty list. */
    public static void getGuessYouLikeGameList(Context context, String appId, final GetGameListListener listener) {
        String url = SdkApi.getGuessYouLikeGames() + "?app_id=" + BaseAppUtil.getChannelID(context) + "&game_id=" + appId;
        // The anonymous subclass fixes List<GameModel> as T, which typeArgument reads back so Gson
        // decodes the data array into GameModel objects; the auth key is null because no body is
        // sent.
        HttpCallbackDecode<List<GameModel>> callBack = new HttpCallbackDecode<List<GameModel>>(context, null) {
            @Override
            public void onDataSuccess(List<GameModel> data) {
                listener.onSuccess(data == null ? new ArrayList<GameModel>() : data);
            }

            // Replaces the base handler, so there is no toast or log here; onFinish still follows.
            @Override
            public void onFailure(String code, String msg) {
                listener.onFail(code, msg);
            }
        };
        callBack.setShowTs(false);
        // A 10000 ms timeout, zero retries and no cache mean each call reaches the server at most
        // once.
        new RxVolley.Builder()
                .retryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f))
                .shouldCache(false)
                .url(url)
                .callback(callBack)
                .setTag(context)
                .doTask();
    }
}

/*
 * Handles navigation between mini apps. navigateToMiniProgram looks up the requested appId through
 * GetGameInfoInteract; if the lookup fails, it falls back once to a random recommended game. The
 * result is sent through handlerCallBackResult from inside the listeners. navigateBackMiniProgram
 * sends a view intent back to the source app recorded in mAppConfig, and navigateToMoreMiniProgram
 * opens the game center. Status 0 means navigation was started, 1 marks a failed lookup or launch,
 * and 2 marks a missing source app.
 */
package com.vallavan.lib.leto.api.open;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoNavigator;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.utils.UIUtil;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.interact.GetRecommentGameInteract;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"navigateToMiniProgram", "navigateBackMiniProgram", "navigateToMoreMiniProgram"})
public class MiniAppModule extends AbsModule {
    private AppConfig mAppConfig;

    public MiniAppModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
    }

    public void navigateToMiniProgram(String event, String data, IApiCallback callback) {
        try {
            JSONObject payload = new JSONObject(data);
            String appId = payload.optString("appId");
            // The outcome is delivered through the listeners in getGameInfo, so this catch only
            // sees an ActivityNotFoundException thrown during the call itself.
            try {
                // needSearch true allows a single fallback to a recommended game if the lookup
                // fails.
                getGameInfo(appId, event, callback, true);
            } catch (ActivityNotFoundException e) {
                callback.onResult(packageResultData(event, 1, null));
            }
        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
        }
    }

    public void navigateBackMiniProgram(String event, String data, IApiCallback callback) {
        String srcAppId = mAppConfig.getSrcAppId();
        // A null or empty source app id means there is no app to return to; that case is answered
        // with status 2 and an errMsg, and no intent is sent.
        if (TextUtils.isEmpty(srcAppId)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errMsg", "No back entry mini app");
            } catch (JSONException e) {
            }
            callback.onResult(packageResultData(event, 2, ret));
            return;
        }
        String appPath = mAppConfig.getSrcAppPath();
        String url = null;
        // inGameBox describes the current host and is sent as src_in_game_box, while
        // isSrcInGameBox below picks the URL form for the source.
        boolean inGameBox = UIUtil.isInGameBox(mContext);
        // With srcAppId "1001" and appPath "main", the first form uses the scheme leto.1001 with
        // path /main, and the second uses the scheme mgc.game.box with path /1001/main.
        if (mAppConfig.isSrcInGameBox()) {
            //fromGameBox
            url = String.format("leto.%s://galrenex.com/%s", srcAppId, appPath);
        } else {
            url = String.format("mgc.game.box://galrenex.com/%s/%s", srcAppId, appPath);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Roles are swapped: the source app becomes app_id, and this app's id and top page
            // path become src_app_id and src_app_path.
            intent.putExtra("app_id", srcAppId);
            intent.putExtra("src_app_id", mAppConfig.getAppId());
            intent.putExtra("src_in_game_box", inGameBox);
            intent.putExtra("src_app_path", mAppConfig.getPageManager().getTopPage().getPagePath());
            intent.putExtra("user_id", mAppConfig.getUserId());
            intent.putExtra("app_path", appPath);
            intent.putExtra("show_kp", false);
            intent.putExtra("more_btn_pos", mAppConfig.getMorePos());
            intent.putExtra("src_more_btn_pos", mAppConfig.getMorePos());
            // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Status 0 is sent once startActivity returns; if no app handles the URL,
            // ActivityNotFoundException leads to status 1.
            callback.onResult(packageResultData(event, 0, null));
        } catch (ActivityNotFoundException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }

    public void navigateToMoreMiniProgram(String event, String data, IApiCallback callback) {
        try {
            // The game center opens with this app's orientation, id and path.
            Leto.getInstance().startGameCenter(mContext, mAppConfig.getRequestedOrientation(), mAppConfig.getAppId(), mAppConfig.getAppPath());
            callback.onResult(packageResultData(event, 0, null));
        } catch (ActivityNotFoundException e) {
            callback.onResult(packageResultData(event, 1, null));
            e.printStackTrace();
        }
    }

    // When the lookup succeeds with a model, the method jumps to that game in the GAME scene,
    // using the current time in milliseconds as text; a null model gives status 1. needSearch
    // decides what onFail does, which keeps the fallback to one extra lookup.
    private void getGameInfo(String appId, String event, IApiCallback callback, boolean needSearch) {
        GetGameInfoInteract.getGameInfo(mContext, appId, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel gameModel) {
                if (gameModel != null) {
                    LetoNavigator.jumpGameWithGameInfo(mContext, mAppConfig.getAppId(), gameModel.getAppId(), gameModel, LetoScene.GAME, String.valueOf(System.currentTimeMillis()), null);
                    handlerCallBackResult(callback, event, 0, null);
                } else {
                    handlerCallBackResult(callback, event, 1, null);
                }
            }

            @Override
            public void onFail(String code, String message) {
                // The fallback calls getGameInfo with needSearch false, so a failed lookup of the
                // chosen game ends with status 1 and no further search.
                if (needSearch)
                    getGuessYouLikeGameList(event, callback);
                else
                    handlerCallBackResult(callback, event, 1, null);
            }
        });
    }

    private void getGuessYouLikeGameList(String event, IApiCallback callback) {
        GetRecommentGameInteract.getGuessYouLikeGameList(mContext, mAppConfig.getAppId(), new GetRecommentGameInteract.GetGameListListener() {
            @Override
            public void onSuccess(List<GameModel> list) {
                // An empty recommendation list ends the call with status 1.
                if (list.isEmpty()) {
                    handlerCallBackResult(callback, event, 1, null);
                } else {
                    // With three games, nextInt(3) picks index 0, 1 or 2 with equal chance; the
                    // chosen game's numeric getId, not its getAppId, is looked up as text.
                    Random random = new Random();
                    GameModel gameModel = list.get(random.nextInt(list.size()));
                    getGameInfo(String.valueOf(gameModel.getId()), event, callback, false);
                }
            }

            @Override
            public void onFail(String code, String message) {
                // Failing to fetch recommendations ends the call with status 1.
                handlerCallBackResult(callback, event, 1, null);
            }
        });
    }

}

/*
 * Every coin call goes through one private post helper, which fills a form and queues the request.
 * Most public methods pass the caller's callback straight to it. The two calls whose results are
 * shared wrap it in Relay, so the static model is updated before the caller hears of the result.
 * Code that reads MGCSharedModel has to wait for the getUserCoin or getBenefitSettings callback,
 * since the fields change only when data arrives.
 */
package com.vallavan.lib.leto.mgc.util;

import android.content.Context;

import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.OkHttpUtil;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.GameLevelResultBean;
import com.vallavan.lib.leto.mgc.bean.GameTaskResultBean;
import com.vallavan.lib.leto.mgc.bean.GetBenefitsSettingResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.LotteryDailyInfoResultBean;
import com.vallavan.lib.leto.mgc.bean.PassLevelGift;
import com.vallavan.lib.leto.mgc.bean.PreAddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawHistory;
import com.vallavan.lib.leto.mgc.bean.WithdrawListResultBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The coin server's calls. Each posts a form with the user (LoginManager's id and token), the
 * app's channel id and the call's fields; the answer (the server's envelope) goes to the given
 * callback on the main thread. getUserCoin and getBenefitSettings first keep what they got in
 * MGCSharedModel.
 */
public class MGCApiUtil {

    /**
     * Fields are key/value pairs in order, e.g. ("app_id", "g1", "coin", 5) adds app_id=g1 and
     * coin=5. Each value goes through String.valueOf. A key with no value after it is dropped
     * because the loop needs i + 1 < length, and a key that is not a String throws
     * ClassCastException.
     */
    private static void post(Context context, String url, HttpCallbackDecode<?> callback, Object... fields) {
        FormBody.Builder form = new FormBody.Builder()
                .add("mobile", LoginManager.getUserId(context))
                .add("user_token", LoginManager.getUserToken(context))
                .add("channel_id", BaseAppUtil.getChannelID(context));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add((String) fields[i], String.valueOf(fields[i + 1]));
        }
        // The request is only queued, so this method returns before any answer arrives.
        OkHttpUtil.enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    public static void getUserCoin(Context context, HttpCallbackDecode<GetUserCoinResultBean> callback) {
        // Relay is given the result class so it can decode the answer itself before handing the
        // bean on.
        post(context, SdkApi.getMgcUserCoin(), new Relay<GetUserCoinResultBean>(context, callback, GetUserCoinResultBean.class) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                // Null data leaves myCoin at its last value, but the caller still receives the
                // null through super.
                if (data != null) {
                    MGCSharedModel.myCoin = data.getCoins();
                }
                // super forwards to the caller's callback after the update, so the caller already
                // sees the new MGCSharedModel.myCoin.
                super.onDataSuccess(data);
            }
        });
    }

    public static void getBenefitSettings(Context context, HttpCallbackDecode<GetBenefitsSettingResultBean> callback) {
        post(context, SdkApi.getMgcBenefitSettings(), new Relay<GetBenefitsSettingResultBean>(context, callback, GetBenefitsSettingResultBean.class) {
            @Override
            public void onDataSuccess(GetBenefitsSettingResultBean data) {
                if (data != null) {
                    // setBenefitSettings reads every field off data, so it is never given null.
                    // This check also keeps isBenefitSettingsInited false until real settings
                    // arrive.
                    MGCSharedModel.setBenefitSettings(data);
                }
                super.onDataSuccess(data);
            }
        });
    }

    public static void getPassLevelSettings(Context context, String appId, HttpCallbackDecode<List<PassLevelGift>> callback) {
        // Calls like this one hand the caller's callback over directly, so nothing is kept in
        // MGCSharedModel.
        post(context, SdkApi.getMgcPassLevelSettings(), callback, "app_id", appId);
    }

    public static void getGameUpgradeSettings(Context context, String appId, HttpCallbackDecode<List<GameLevelResultBean>> callback) {
        post(context, SdkApi.getMgcGameUpgradeSettings(), callback, "app_id", appId);
    }

    /** Adds coins for a scene (CoinDialogScene.getScene). */
    public static void addCoin(Context context, String appId, int coin, String testTag, int scene, HttpCallbackDecode<AddCoinResultBean> callback) {
        // The scene goes out as the type field and testTag as tag.
        post(context, SdkApi.getMgcAddCoin(), callback, "app_id", appId, "coin", coin, "tag", testTag, "type", scene);
    }

    /** Adds coins for a scene's order (a pass-level gift or an upgrade reward), once per order. */
    public static void addCoin(Context context, String appId, int coin, String testTag, int scene, int orderId, HttpCallbackDecode<AddCoinResultBean> callback) {
        // The form is the same as the overload above plus order_id, e.g. order 7 adds order_id=7.
        post(context, SdkApi.getMgcAddCoin(), callback, "app_id", appId, "coin", coin, "tag", testTag, "type", scene, "order_id", orderId);
    }

    /** Adds the coins a game event's credit was worth (preAddCoin). */
    public static void addCoinByCredit(Context context, String appId, int coin, int scene, int credit, HttpCallbackDecode<AddCoinResultBean> callback) {
        // Unlike the other addCoin calls, this one sends credit and no tag.
        post(context, SdkApi.getMgcAddCoin(), callback, "app_id", appId, "coin", coin, "type", scene, "credit", credit);
    }

    /** Asks what a game event's credit is worth. */
    public static void preAddCoin(Context context, String appId, int credit, int scene, HttpCallbackDecode<PreAddCoinResultBean> callback) {
        post(context, SdkApi.getMgcPreAddCoin(), callback, "app_id", appId, "credit", credit, "type", scene);
    }

    public static void getWithdrawList(Context context, HttpCallbackDecode<WithdrawListResultBean> callback) {
        // Sends nothing beyond the user and channel fields that post always adds.
        post(context, SdkApi.getMgcWithdrawList(), callback);
    }

    public static void withdraw(Context context, int pointId, HttpCallbackDecode<WithdrawResultBean> callback) {
        // pointId goes out as point_id.
        post(context, SdkApi.getMgcWithdraw(), callback, "point_id", pointId);
    }

    public static void getWithdrawHistory(Context context, HttpCallbackDecode<List<WithdrawHistory>> callback) {
        post(context, SdkApi.getMgcWithdrawHistory(), callback);
    }

    public static void getGameTaskList(Context context, String gameId, int type, HttpCallbackDecode<List<GameTaskResultBean>> callback) {
        // gameId goes out as app_id, and type as type.
        post(context, SdkApi.getMgcGameTaskList(), callback, "app_id", gameId, "type", type);
    }

    public static void getGameLotteryDailyInfo(Context context, String gameId, HttpCallbackDecode<LotteryDailyInfoResultBean> callback) {
        post(context, SdkApi.getMgcLotteryDailyInfo(), callback, "app_id", gameId);
    }

    /** Decodes an answer and hands each step on to the caller's callback (which may be null). */
    private static class Relay<T> extends HttpCallbackDecode<T> {
        /**
         * May be null, so each override checks it before forwarding.
         */
        private final HttpCallbackDecode<T> target;

        Relay(Context context, HttpCallbackDecode<T> target, Type type) {
            // Passes null for the second constructor argument, which MgcPayUtil fills with
            // params.getAuthkey().
            super(context, null, type);
            this.target = target;
        }

        @Override
        public void onDataSuccess(T data) {
            if (target != null) {
                target.onDataSuccess(data);
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            if (target != null) {
                target.onFailure(code, msg);
            }
        }

        @Override
        public void onFinish() {
            // onFinish is forwarded as well, so the caller hears every step the decoder reports.
            if (target != null) {
                target.onFinish();
            }
        }
    }
}

/*
 * Asks the server to credit coins for a watched game ad and reports the result through
 * IRewardCallBack. getCoin gathers the current third-party user and common parameters, serialises
 * them as JSON into one query parameter, and sends an asynchronous GET to the add-coin endpoint.
 * The response is parsed as JSON. Each failure stage reports its own code: -1 for a transport
 * error or null body, -2 for a server code other than 1000, -3 for malformed or incomplete JSON,
 * and -4 for anything else.
 */
package com.vallavan.lib.leto.api.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.ad.util.YikeUtil;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardInteract {

    public static void getCoin(Context context, String gameId, String adId, final IRewardCallBack callBack) {
        ThirdUser thirdUser = GameUtil.getThirdUserInfo(context);
        // Without a logged-in third-party user the method returns silently and the callback is
        // never invoked.
        if (thirdUser == null) return;
        Map<String, Object> baseParams = YikeUtil.buildCommonParams(context);
        baseParams.put("gameid", gameId);
        // A null or empty ad id is sent as "0".
        baseParams.put("adId", TextUtils.isEmpty(adId) ? "0" : adId);
        baseParams.put("guid", thirdUser.getGuid());
        baseParams.put("token", thirdUser.getToken());

        Request.Builder builder = new Request.Builder().get();
        String url = SdkApi.addCoin();
        // The whole parameter map travels as a JSON string in a single "data" query parameter.
        // appendUrlParam receives the raw JSON text.
        builder.url(OkHttpUtil.appendUrlParam(url, "data", new Gson().toJson(baseParams)));
        OkHttpUtil.enqueue(builder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (null != callBack) {
                    callBack.onFail("-1", "获取奖励失败！");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response != null && response.body() != null) {
                        // string() reads and closes the body, so it can be consumed only once.
                        String str = response.body().string();
                        LetoTrace.d("getCoin", "resp: " + str);
                        JSONObject resp = new JSONObject(str);
                        int code = resp.getInt("code");
                        // Only code 1000 counts as success. If "data", "desc" or "coin" is
                        // missing, getString or getJSONObject throws and the catch below reports
                        // -3.
                        if (code == 1000) {
                            JSONObject data = resp.getJSONObject("data");
                            String desc = data.getString("desc");
                            String coin = data.getString("coin");
                            if (null != callBack) {
                                callBack.onSuccess(desc, coin);
                            }
                        } else {
                            if (null != callBack) {
                                callBack.onFail("-2", "获取奖励失败！");
                            }
                        }
                    } else {
                        if (null != callBack) {
                            callBack.onFail("-1", "server response is null");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != callBack) {
                        callBack.onFail("-3", "获取奖励失败！");
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (null != callBack) {
                        callBack.onFail("-4", "未知异常");
                    }
                }
            }
        });
    }

    /**
     * Both success values are passed on as strings taken straight from the server's data object.
     */
    public interface IRewardCallBack {
        /**
         * 领取奖励
         */
        void onSuccess(String desc, String coin);

        /**
         * 领取失败
         */
        void onFail(String code, String msg);
    }

}

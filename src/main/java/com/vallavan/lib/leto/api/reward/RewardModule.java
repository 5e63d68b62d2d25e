/*
 * Serves two mini-game calls: getGameReward asks the server to credit an amount to the logged-in
 * user and, when that succeeds, shows a reward toast; showRewardToast shows a toast straight from
 * the caller's JSON. getGameReward sends its request as JSON in the "data" query parameter of a
 * GET and answers the callback later, from the HTTP callbacks. showRewardToast answers at once
 * with code 0.
 */
package com.vallavan.lib.leto.api.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.RewardToast;
import com.pelnefen.game.base.bean.MiniGameRewardRequestBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = { "getGameReward", "showRewardToast"})
public  class  RewardModule extends AbsModule {
    private static final String TAG ="RewardModule";

    private AppConfig mAppConfig;
    private String mTempDir;

    public RewardModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
        mTempDir = mAppConfig.getMiniAppTempPath(context);
    }

    // Result code 0 means success with no data, and 1 means failure with errCode and errMsg. A
    // missing "amount" fails with errCode "1101" before any network call. Any exception while
    // building the request, such as unparsable param, ends in the outer catch with code 1 and no
    // data.
    public  void getGameReward(final String event, String param, final IApiCallback callback)  {
        String SERVER_URL = SdkApi.getGameReward();
        try {

            JSONObject json = new JSONObject(param);
            if (!json.has("amount")) {
                JSONObject errMsg = new JSONObject();
                errMsg.put("errCode", "1101");
                errMsg.put("errMsg", "the amount is must");
                handlerCallBackResult(callback, event, 1, errMsg);
                return;
            }
            // optInt coerces the value: "5" gives 5, and a non-numeric value gives 0, which is
            // still sent.
            final int amount = json.optInt("amount");
            // The user id from LoginManager fills the mobile field, and the login token is sent
            // alongside it.
            final String mobile = LoginManager.getUserId(mContext);
            MiniGameRewardRequestBean requestBean = new MiniGameRewardRequestBean();
            requestBean.setApp_id(mAppConfig.getAppId());
            requestBean.setMobile(mobile);
            requestBean.setAmount(amount);
            requestBean.setPackagename(mContext.getPackageName());
            requestBean.setUser_token(LoginManager.getUserToken(mContext));
            // The whole serialized bean becomes the single "data" query parameter appended to the
            // reward URL.
            String body = new Gson().toJson(requestBean);
            // the request body carries the user token, so it is not logged
            LetoTrace.d(TAG, "login req");
            OkHttpUtil.enqueue(new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(SERVER_URL, "data", body)).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    JSONObject errMsg = new JSONObject();
                    try {
                        errMsg.put("errCode", "-1");
                        errMsg.put("errMsg", "getGameReward exception");
                    } catch (Exception e1) {
                        LetoTrace.w(TAG, "getGameReward failed, assemble exception message to json error!");
                    }
                    // The failure result is delivered through HANDLER rather than directly from
                    // the network callback.
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            handlerCallBackResult(callback, event, 1, errMsg);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {

                        // Only a top-level "code" of 200 counts as success. Any other code returns
                        // code 1 with the server's code and msg, and a response without "code"
                        // throws into the catch below, giving errCode -1 and the exception text.
                        if(response!=null && response.body()!=null) {
                            String respString = response.body().string();
                            LetoTrace.d("Login", "resp: " + respString);
                            JSONObject respJson = new JSONObject(respString);
                            int code = respJson.getInt("code");
                            if (code == 200) {
                                // The callback gets its success result before the toast is
                                // scheduled.
                                RewardModule.this.handlerCallBackResult(callback, event, 0, null);
                            } else {
                                JSONObject errMsg = new JSONObject();
                                try {
                                    errMsg.put("errCode", respJson.getInt("code"));
                                    errMsg.put("errMsg", respJson.getString("msg"));
                                } catch (Exception e) {
                                    LetoTrace.w(TAG, "getGameReward failed, assemble exception message to json error!");
                                }

                                RewardModule.this.handlerCallBackResult(callback, event, 1, errMsg);
                                return;
                            }

                            // The toast uses the requested amount, a fixed title and duration 1.
                            // It is posted to the main looper because the view work must run on
                            // the UI thread.
                            final JSONObject toast = new JSONObject();
                            toast.put("amount", amount);
                            toast.put("title", "获得游戏奖励");
                            toast.put("duration", 1);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RewardToast.show(mContext, toast.toString());
                                }
                            });


                        }
                        else {
                            JSONObject errMsg = new JSONObject();
                            try {
                                errMsg.put("errCode", "-1");
                                errMsg.put("errMsg", "no response");
                            } catch (Exception e) {
                                LetoTrace.w(TAG, "getGameReward failed, assemble exception message to json error!");
                            }
                            RewardModule.this.handlerCallBackResult(callback, event, 1, errMsg);
                        }
                    } catch (Throwable e) {
                        JSONObject errMsg = new JSONObject();
                        try {
                            errMsg.put("errCode", -1);
                            errMsg.put("errMsg", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        RewardModule.this.handlerCallBackResult(callback, event, 1, errMsg);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            callback.onResult(packageResultData(event, 1, null));

        }
    }

    // param is passed to RewardToast unchanged, the same kind of JSON string getGameReward builds.
    // The callback gets code 0 right away, whatever the toast does.
    public  void showRewardToast(String event, String param, final IApiCallback callback)
    {
        RewardToast.show(mContext, param);
        callback.onResult(packageResultData(event, 0, null));
    }
}

/*
 * Implements the login and session calls a mini app makes to the user backend, along with a
 * permission check, exit and a property lookup. Most calls build a request bean, serialize it with
 * Gson, and send it as a GET with the JSON in the data query parameter of a URL from SdkApi. A
 * reply with code 200 maps to status 0 and anything else to status 1. The calls share state
 * through mAppConfig: login stores the code that getUserInfo and code2Session send, and
 * code2Session stores the session key as the user token that checkSession sends, so login must
 * come before those calls.
 */
package com.vallavan.lib.leto.api.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.api.PendingApiInvocation;
import com.vallavan.lib.leto.api.bean.JsCode2SessionRequestBean;
import com.vallavan.lib.leto.api.bean.UserInfoRequestBean;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.SharePreferencesUtil;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.interact.PropertyInteract;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listed name matches a public method below; refreshSession is not in the list.
 */
@LetoApi(names = {"login", "getUserInfo", "webapi_getuserinfo", "checkSession", "code2Session", "exitMiniProgram", "authorize", "getUserProperty"})
public class UserModule extends AbsModule {
    private static final String TAG = "UserModule";

    // Only checked for emptiness here, as a precondition of login, getUserInfo and checkSession.
    private String mTempDir;
    private AppConfig mAppConfig;

    public UserModule(Context context, AppConfig appConfig) {
        super(context);
        mAppConfig = appConfig;
        mTempDir = mAppConfig.getMiniAppTempPath(context);
    }

    // Only scope.record needs a runtime check; every other scope, including an empty one, is
    // answered with success at once. Invalid JSON in param gives status 1.
    public void authorize(final String event, final String param, final IApiCallback callback) {
        try {
            String scope = new JSONObject(param).optString("scope");
            if ("scope.record".equalsIgnoreCase(scope)) {
                if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    callback.onResult(packageResultData(event, 0, null));
                } else {
                    // When RECORD_AUDIO is missing, the callback is not called here; event, params
                    // and callback travel in the PendingApiInvocation given to the container along
                    // with the permission request.
                    PendingApiInvocation invocation = new PendingApiInvocation();
                    invocation.event = event;
                    invocation.params = param;
                    invocation.callback = callback;
                    mLetoContainer.onPermissionRequested(new String[]{android.Manifest.permission.RECORD_AUDIO}, invocation);
                }
            } else {
                callback.onResult(packageResultData(event, 0, null));
            }

        } catch (JSONException e) {
            callback.onResult(packageResultData(event, 1, null));
        }

    }

    // Sends the stored user id and token with the app id. A reply with code 200 returns its data
    // object as the result, and its code field is saved for later calls.
    public void login(final String event, final String param, final IApiCallback callback) {

        String code = SdkApi.getCode();
        // Fails at once with status 1, without sending a request, if the login URL or the temp
        // directory is empty.
        if (TextUtils.isEmpty(mTempDir) || TextUtils.isEmpty(code)) {
            callback.onResult(packageResultData(event, 1, null));
            return;
        }

        try {
            LoginRequestBean loginRequestBean = new LoginRequestBean();
            loginRequestBean.setMobile(LoginManager.getUserId(mContext));
            loginRequestBean.setUser_token(LoginManager.getUserToken(mContext));
            loginRequestBean.setApp_id(mAppConfig.getAppId());

            String reqStr = new Gson().toJson(loginRequestBean);
            LetoTrace.d(TAG, "login req");
            // The bean JSON is added as the data parameter to the URL from SdkApi.getCode.
            Request request = new Request.Builder().get().url(OkHttpUtil.appendUrlParam(code, "data", reqStr)).build();

            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The failure result carries the exception message under fail and is delivered
                    // by posting to HANDLER.
                    final JSONObject data = new JSONObject();
                    try {
                        data.put("fail", e != null ? e.getMessage() : "login onFailure");
                    } catch (Exception ex) {
                        LetoTrace.w(TAG, "login failed, assemble exception message to json error!");
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            handlerCallBackResult(callback, event, 1, data);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject data = null;
                    try {
                        if (response != null && response.body() != null) {
                            String resp = response.body().string();
                            LetoTrace.d("Login", "resp received");
                            JSONObject bodyObject = new JSONObject(resp);
                            if (bodyObject.getInt("code") == 200) {
                                data = bodyObject.getJSONObject("data");
                                // getString throws if data has no code field, which lands in the
                                // catch below with data already set.
                                String login_code = data.getString("code");

                                // Saved so that getUserInfo and code2Session can send it later.
                                mAppConfig.setCode(login_code);
                                handlerCallBackResult(callback, event, 0, data);

                            } else {
                                handlerCallBackResult(callback, event, 1, null);
                            }

                        } else {
                            handlerCallBackResult(callback, event, 1, null);
                        }

                    } catch (Throwable e) {
                        // Reuses the server data object when the failure came after it was read. A
                        // data object without code is returned with an added fail entry; otherwise
                        // a fresh object holds only fail.
                        if (data == null) data = new JSONObject();
                        try {
                            data.put("fail", e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        handlerCallBackResult(callback, event, 1, data);
                        e.printStackTrace();

                    }
                }
            });

        } catch (Exception e) {
            callback.onResult(packageResultData(event, 1, null));
        }

    }

    // Sends the channel id, app id, the code saved by login, and the user id.
    public void getUserInfo(final String event, final String param, final IApiCallback callback) {
        String userInfoUrl = SdkApi.getUserInfo();
        if (TextUtils.isEmpty(mTempDir) || TextUtils.isEmpty(userInfoUrl)) {
            callback.onResult(packageResultData(event, 1, null));
            return;
        }

        try {
            UserInfoRequestBean userInfoRequestBean = new UserInfoRequestBean();
            userInfoRequestBean.setFrom_app_id(BaseAppUtil.getChannelID(mContext));
            userInfoRequestBean.setApp_id(mAppConfig.getAppId());
            userInfoRequestBean.setCode(mAppConfig.getCode());
            userInfoRequestBean.setMgc_mobile(LoginManager.getUserId(mContext));
            String userInfo = new Gson().toJson(userInfoRequestBean);

            Request request = new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(userInfoUrl, "data", userInfo))
                    .build();
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("exception", e != null ? e.getMessage() : "getUserInfo onFailure");
                    } catch (Exception ex) {
                        LetoTrace.w(TAG, "getUserInfo failed, assemble exception message to json error!");
                    }
                    // Unlike login, the failure result is delivered directly, without posting to
                    // HANDLER.
                    handlerCallBackResult(callback, event, 1, data);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response == null || response.body() == null) {
                            handlerCallBackResult(callback, event, 1, null);
                            return;
                        }
                        String resp = response.body().string();
                        LetoTrace.d("Login", "=====resp:=======" + resp);
                        JSONObject jo;
                        JSONObject dataJSON;
                        jo = new JSONObject(resp);
                        if (jo.getInt("code") == 200) {
                            dataJSON = jo.getJSONObject("data");
                            // A successful profile is cached in GAME_USER_INFO before status 0 is
                            // returned.
                            GameUtil.saveJson(mContext, dataJSON.toString(), "GAME_USER_INFO");
                            handlerCallBackResult(callback, event, 0, dataJSON);
                        } else {
                            // When the server answers with another code, the cached profile, if
                            // any, is returned as data but the status stays 1, so callers must
                            // check the status before treating the data as fresh.
                            String cachedUserInfo = GameUtil.loadStringFromFile(mContext, "GAME_USER_INFO");
                            if (!TextUtils.isEmpty(cachedUserInfo)) {
                                dataJSON = new JSONObject(cachedUserInfo);
                                handlerCallBackResult(callback, event, 1, dataJSON);
                            } else {
                                handlerCallBackResult(callback, event, 1, null);
                            }
                        }

                    } catch (JSONException | IOException e) {
                        // Only JSON and IO errors reach here. A missing code field or a malformed
                        // cached profile both end with status 1 and no data.
                        handlerCallBackResult(callback, event, 1, null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            callback.onResult(packageResultData(event, 1, null));
        }
    }

    // The web API's name for getUserInfo.
    public void webapi_getuserinfo(final String event, final String param, final IApiCallback callback) {
        getUserInfo(event, param, callback);
    }

    // Same request and result as code2Session.
    public void refreshSession(final String event, final String param, final IApiCallback callback) {
        code2Session(event, param, callback);
    }

    // Exchanges the code saved by login for a session key; grant_type and secret are sent as the
    // fixed string 1.
    public void code2Session(final String event, final String param, final IApiCallback callback) {
        final String code2SessionUrl = SdkApi.code2Session();
        try {
            JsCode2SessionRequestBean code2SessionRequestBean = new JsCode2SessionRequestBean();
            code2SessionRequestBean.setAppid(mAppConfig.getAppId());
            code2SessionRequestBean.setGrant_type("1");
            code2SessionRequestBean.setSecret("1");
            code2SessionRequestBean.setJs_code(mAppConfig.getCode());
            String reqStr = new Gson().toJson(code2SessionRequestBean);
            Request request = new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(code2SessionUrl, "data", reqStr))
                    .build();
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("exception", e != null ? e.getMessage() : "checkSession onFailure");
                        handlerCallBackResult(callback, event, 1, null);
                    } catch (Exception ex) {
                        LetoTrace.w(TAG, "checkSession failed, assemble exception message to json error!");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response == null || response.body() == null) {
                            handlerCallBackResult(callback, event, 1, null);
                            return;
                        }
                        String resp = response.body().string();
                        LetoTrace.d("Login", "resp received");
                        JSONObject bodyObject = new JSONObject(resp);
                        if (bodyObject.getInt("code") == 200) {
                            JSONObject data = bodyObject.getJSONObject("data");
                            String session_key = data.getString("session_key");
                            // Stored under a per-app key, so app id 123 gives
                            // leto_123_session_key. It is also set as the user token that
                            // checkSession reads.
                            SharePreferencesUtil.saveString(mContext, "leto_" + mAppConfig.getAppId() + "_session_key", session_key);
                            // Only session_key is returned to the caller, not the rest of the
                            // server data.
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("session_key", session_key);
                            mAppConfig.setUserToken(session_key);
                            handlerCallBackResult(callback, event, 0, resultJson);
                        } else {

                            handlerCallBackResult(callback, event, 1, null);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        handlerCallBackResult(callback, event, 1, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request is reported through handlerCallBackResult, as
            // the network callbacks do.
            handlerCallBackResult(callback, event, 1, null);

        }
    }

    // Asks the server whether the current user token is still valid.
    public void checkSession(final String event, final String param, final IApiCallback callback) {
        String checkSessionUrl = SdkApi.checkSession();
        if (TextUtils.isEmpty(mTempDir) || TextUtils.isEmpty(checkSessionUrl)) {
            callback.onResult(packageResultData(event, 1, null));
            return;
        }

        try {


            BaseRequestBean checkSessionRequestBean = new BaseRequestBean();
            // The token comes from mAppConfig, where code2Session sets it.
            checkSessionRequestBean.setUser_token(mAppConfig.getUserToken(mContext));
            String reqStr = new Gson().toJson(checkSessionRequestBean);
            Request request = new Request.Builder().get()
                    .url(OkHttpUtil.appendUrlParam(checkSessionUrl, "data", reqStr))
                    .build();

            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("exception", e != null ? e.getMessage() : "checkSession onFailure");
                    } catch (Exception ex) {
                        LetoTrace.w(TAG, "checkSession failed, assemble exception message to json error!");
                    }
                    handlerCallBackResult(callback, event, 1, data);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        if (response == null || response.body() == null) {
                            handlerCallBackResult(callback, event, 1, null);
                            return;
                        }
                        String resp = response.body().string();
                        LetoTrace.d("Login", "resp: " + resp);
                        JSONObject bodyObject = new JSONObject(resp);
                        // Success needs both code 200 and status 1. A 200 reply with any other
                        // status gives 1, and a missing status throws JSONException, which also
                        // gives 1.
                        if (bodyObject.getInt("code") == 200) {

                            if (bodyObject.getInt("status") == 1) {
                                handlerCallBackResult(callback, event, 0, null);
                            } else {
                                handlerCallBackResult(callback, event, 1, null);
                            }


                        } else {
                            handlerCallBackResult(callback, event, 1, null);
                        }
                    } catch (JSONException | IOException e) {
                        handlerCallBackResult(callback, event, 1, null);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            handlerCallBackResult(callback, event, 1, null);

        }
    }

    // The success result goes out before the container is killed, so the caller's callback runs
    // first.
    public void exitMiniProgram(final String event, final String param, final IApiCallback callback) {
        callback.onResult(packageResultData(event, 0, null));
        mLetoContainer.killContainer();
    }

    // Looks up the property for the logged-in user id through PropertyInteract. Success carries
    // property with status 0; failure carries the errCode and errMsg it receives, with status 1.
    public void getUserProperty(final String event, final String param, final IApiCallback callback) {
        String userId = LoginManager.getUserId(mContext);
        PropertyInteract propertyInteract = new PropertyInteract();
        propertyInteract.loadMgcProperty(mContext, userId, new PropertyInteract.CallBack() {
            @Override
            public void onSuccess(MgcPropertyResultBean resultBean) {
                JSONObject data = new JSONObject();
                // A null resultBean answers with no property.
                if (resultBean != null) {
                    try {
                        data.put("property",resultBean.getTtProperty());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handlerCallBackResult(callback, event, 0, data);
            }

            @Override
            public void onFail(String code, String msg) {
                JSONObject object = new JSONObject();
                try {
                    object.put("errCode",code);
                    object.put("errMsg",msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handlerCallBackResult(callback, event, 1, object);
            }
        });

    }
}

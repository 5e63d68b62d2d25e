/*
 * Static helpers that send a user's account and profile data to the SDK server and read it back.
 * Each one fills a request bean, turns it into JSON with Gson, wraps it in HttpParamsBuild and
 * queues an uncached POST through RxVolley, tagged with the caller's Context. The reply arrives in
 * an anonymous HttpCallbackDecode subclass, which passes it on to the optional listener through
 * onSuccess or onFail. Most input checks fail early with code "-1" and send no request. The
 * account-sync overloads also save the result: they store the login info, merge the guid, mobile
 * and profile fields into the stored ThirdUser, set SdkConstant.userToken and post a
 * DataRefreshEvent on the default EventBus. Every method returns void, so the caller gets results
 * only through the listener.
 */
package com.pelnefen.game.base.interact;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.LetoLauncher;
import com.vallavan.lib.leto.MgcAccountManager;
import com.vallavan.lib.leto.model.RefreshUserInfoRequestBean;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.SyncUserInfoRequestBean;
import com.pelnefen.game.base.bean.ThirdSyncResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.listener.GetAppUserInfoListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.so.SdkNative;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.RegExpUtil;

import org.greenrobot.eventbus.EventBus;

public class SyncUserInfoInteract {

    /**
     * Posts the mobile and user token to the syncUserInfo endpoint and hands the decoded
     * LoginResultBean to the listener. Unlike the other requests in this class, it saves nothing
     * locally.
     */
    public static void syncUserInfo(final Context context, final String mobile,  String token, final SyncUserInfoListener getUserInfoListener) {
        // Any exception thrown while building or queuing the request is caught by the empty catch
        // below without printing a trace, and neither listener method runs in that case.
        try {
            LetoTrace.d("syncUserInfo", "mobile:" + mobile);

            SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
            requestBean.setMobile(mobile);
            requestBean.setUser_token(token);

            // The whole bean becomes one JSON string. HttpParamsBuild turns it into the params
            // handed to the builder, and in the other methods it also supplies the auth key given
            // to the callback.
            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            // The second constructor argument is null here, while every other request in this
            // class passes paramsBuild.getAuthkey().
            HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, null) {

                @Override
                public void onDataSuccess(LoginResultBean data) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onSuccess(data);
                    }
                }

                // onFinish is overridden with an empty body here, which the other callbacks in
                // this class do not do.
                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            // The same callback setup is repeated in every request in this class: three flags set
            // to false, and a loading string whose resource id MResource.getIdByName finds at
            // runtime from its name.
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            // The builder gets the endpoint URL, the params from paramsBuild, the POST method and
            // the callback, so the reply is decoded into the callback's type argument.
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.syncUserInfo()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            // The request is tagged with the Context, which groups it under that object in the
            // request queue.
            builder.setTag(context);
            // shouldCache(false) makes every sync go to the network instead of using a stored
            // reply; doTask then queues the request.
            builder.shouldCache(false).doTask();
        } catch (Exception e) {
        }
    }

    /**
     * Links a third-party guid, sent as the agent user id, and a mobile to the account. isLogin is
     * sent as 1 for true and 2 for false, and the same 1/2 value is stored on the local ThirdUser
     * when the call succeeds.
     */
    public static void syncAccount(final Context context,final String guid,final String mobile, String mgcMobile, final boolean isLogin, final SyncUserInfoListener getUserInfoListener) {
        try {
            LetoTrace.d("syncAccount", "mobile:" + mobile + "=========mgcMobile:"+mgcMobile + "=======guid:" + guid + "=======isLogin:"+isLogin);
            // The check passes when mobile is empty, starts with "mgc_" or "mgcFormal_", or
            // matches RegExpUtil.isMobileNumber. For example, "mgc_abc" passes without the regex,
            // while "12ab" fails with "-1" and the phone-format error string, and no request is
            // sent.
            if (!TextUtils.isEmpty(mobile) && !mobile.startsWith("mgc_") && !mobile.startsWith("mgcFormal_") && !RegExpUtil.isMobileNumber(mobile)) { // 检查mobile格式
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1",context.getString(MResource.getIdByName(context,"R.string.leto_error_phone_format")));
                }
                return;
            }
            // When SdkConstant.deviceBean is still null, SdkNative.soInit runs before the request
            // is built. The longer overload skips this step.
            if (SdkConstant.deviceBean == null) {
                SdkNative.soInit(context);
            }

            SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
            SyncUserInfoRequestBean.AgentUser userinfo = new SyncUserInfoRequestBean.AgentUser();
            userinfo.setAgent_userid(guid);
            requestBean.setAgentUser(userinfo);
            requestBean.setMobile(mobile);
            requestBean.setMgc_mobile(mgcMobile);
            requestBean.setIs_login(isLogin ? 1 : 2);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            // The auth key from the same paramsBuild is handed to the callback, so both sides of
            // the exchange use the key made for this request.
            HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(LoginResultBean data) {
                    // A null reply skips all local saving, but onSuccess(null) is still called
                    // below.
                    if(data != null){

                        // The order matters: login info is saved first, then the ThirdUser is
                        // merged, then the global token is set, and the refresh event comes last,
                        // so subscribers see the updated state.
                        LoginManager.saveLoginInfo(context, data);
                        ThirdUser user = GameUtil.getThirdUserInfo(context);
                        if(user != null){
                            // It counts as the same user only when both guids are non-empty and
                            // match without regard to case. For example, a stored "AB12" and a new
                            // "ab12" match, so the stored token is kept and only mobile and
                            // isLogin change.
                            if(!TextUtils.isEmpty(user.getGuid()) && !TextUtils.isEmpty(guid) && user.getGuid().equalsIgnoreCase(guid)){
                                user.setMobile(mobile);
                                user.setIsLogin(isLogin ? 1 : 2);
                            }else{
                                user.setToken("");
                                user.setGuid(guid);
                                user.setMobile(mobile);
                                user.setIsLogin(isLogin ? 1 : 2);
                            }
                        }else {
                            // With no stored user, a new ThirdUser is made with an empty token.
                            user = new ThirdUser();
                            user.setToken("");
                            user.setGuid(guid);
                            user.setMobile(mobile);
                            user.setIsLogin(isLogin ? 1 : 2);
                        }

                        // The merged user is written back, so later calls to
                        // GameUtil.getThirdUserInfo see this guid and mobile.
                        GameUtil.setThirdUserInfo(context, user);

                        // The global token takes the value from the server reply, not the token
                        // stored in ThirdUser.
                        SdkConstant.userToken = data.getUser_token();
                        EventBus.getDefault().post(new DataRefreshEvent());
                    }

                    // The listener runs for null data as well, receiving onSuccess(null).
                    if(getUserInfoListener != null){
                        getUserInfoListener.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getSynchroAccount()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends gender 0 to the full overload.
     */
    public static void syncAccount(final Context context,final String guid,final String mobile, String mgcMobile, String nickName, String portrait, final boolean isLogin, final SyncUserInfoListener getUserInfoListener) {
        syncAccount(context, guid, mobile, mgcMobile, nickName, portrait, 0, isLogin, getUserInfoListener);
    }

    /**
     * Does the same as the short syncAccount, and also sends nickname, portrait, gender and the
     * channel id as app_id. It does not call SdkNative.soInit.
     */
    public static void syncAccount(final Context context,final String guid,final String mobile, String mgcMobile, String nickName, String portrait, int gender, final boolean isLogin, final SyncUserInfoListener getUserInfoListener) {
        try {
            LetoTrace.d("syncAccount", "guid:" + guid +"======mobile:" + mobile + "=======mgcMobile:"+mgcMobile+"=======nickname:"+nickName+"=======portrait:"+portrait);
            // As in the shorter overload, an empty mobile is allowed through.
            if (!TextUtils.isEmpty(mobile) && !mobile.startsWith("mgc_") && !mobile.startsWith("mgcFormal_") && !RegExpUtil.isMobileNumber(mobile)) { // 检查mobile格式
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1",context.getString(MResource.getIdByName(context,"R.string.leto_error_phone_format")));
                }
                return;
            }
            SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
            SyncUserInfoRequestBean.AgentUser userinfo = new SyncUserInfoRequestBean.AgentUser();
            userinfo.setAgent_userid(guid);
            userinfo.setAgent_nickname(nickName);
            userinfo.setAgent_portrait(portrait);
            userinfo.setAgent_gender(gender);

            // app_id comes from BaseAppUtil.getChannelID, so the server can tell which channel the
            // account belongs to.
            requestBean.setApp_id(BaseAppUtil.getChannelID(context));
            requestBean.setAgentUser(userinfo);
            requestBean.setMobile(mobile);
            requestBean.setMgc_mobile(mgcMobile);
            requestBean.setIs_login(isLogin ? 1 : 2);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(LoginResultBean data) {
                    // A null reply skips the saving, the launcher check and the token update, and
                    // the listener still gets onSuccess(null).
                    if(data != null){

                        LoginManager.saveLoginInfo(context, data);

                        ThirdUser user = GameUtil.getThirdUserInfo(context);
                        if(user != null){
                            // Same merge rule as the short overload, now also covering nickname
                            // and portrait. When the guids match, the stored token is kept.
                            if(!TextUtils.isEmpty(user.getGuid()) && !TextUtils.isEmpty(guid) && user.getGuid().equalsIgnoreCase(guid)){
                                user.setMobile(mobile);
                                user.setNickname(nickName);
                                user.setPortrait(portrait);
                                user.setIsLogin(isLogin ? 1 : 2);
                            }else{
                                user.setToken("");
                                user.setGuid(guid);
                                user.setMobile(mobile);
                                user.setNickname(nickName);
                                user.setPortrait(portrait);
                                user.setIsLogin(isLogin ? 1 : 2);
                            }
                        }else {
                            user = new ThirdUser();
                            user.setToken("");
                            user.setGuid(guid);
                            user.setMobile(mobile);
                            user.setNickname(nickName);
                            user.setPortrait(portrait);
                            user.setIsLogin(isLogin ? 1 : 2);
                        }

                        GameUtil.setThirdUserInfo(context, user);

                        // The nested lookup uses the mobile from the server reply, not the mobile
                        // parameter, and asks for type 1. It runs on its own: onSuccess below does
                        // not wait for it, and a failed lookup is ignored.
                        if (LetoLauncher.supportLieBaoGame()){
                            // 如果是猎豹游戏, 获取猎豹游戏包账号
                            MgcAccountManager.getThirdGameAccount(context, data.getMobile(), 1, new SyncUserInfoListener() {
                                @Override
                                public void onSuccess(LoginResultBean data) {
                                    // This data is the nested reply and hides the outer data. An
                                    // account is restored only when it is non-empty.
                                    if(data != null && !TextUtils.isEmpty(data.getAccount())){
                                        LetoLauncher.restoreLiebaoAccount(context, data.getAccount());
                                    }
                                }

                                @Override
                                public void onFail(String errNo, String reason) {

                                }
                            });
                        }

                        // The token is set and the event posted right after the nested lookup is
                        // queued, without waiting for it.
                        SdkConstant.userToken = data.getUser_token();
                        EventBus.getDefault().post(new DataRefreshEvent());
                    }
                    // The listener gets the outer server reply, which is null when the server
                    // returned no data.
                    if(getUserInfoListener != null){
                        getUserInfoListener.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo,strMsg);
                    }
                }

            };

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getSynchroAccount()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the agent nickname, to the same endpoint the syncAccount overloads use.
     */
    public static void syncNickName(final Context context, final String nickname, final SyncUserInfoListener getUserInfoListener) {
        try {
            LetoTrace.d("syncNickName", "nickname:" + nickname);
            // An empty or null nickname fails with "-1" and a resource error string, and no
            // request is sent.
            if(TextUtils.isEmpty(nickname)){
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1", context.getResources().getString(MResource.getIdByName(context,"R.string.leto_error_user_nickname_null")));
                }
                return;
            }
            SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
            SyncUserInfoRequestBean.AgentUser userinfo = new SyncUserInfoRequestBean.AgentUser();
            userinfo.setAgent_nickname(nickname);
            requestBean.setAgentUser(userinfo);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(LoginResultBean data) {
                    // The local nickname changes only after the server accepts it, and it takes
                    // the requested value, not anything from the reply.
                    LoginManager.setNickname(context, nickname);
                    if(getUserInfoListener != null){
                        getUserInfoListener.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getSynchroAccount()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the app-side user linked to an agent token. The request carries the
     * channel id, the token, the given type, and the user token currently stored in LoginManager.
     */
    public static void getAppUserInfo(final Context context, String agentToken, int type, final GetAppUserInfoListener getUserInfoListener){
        try {
            RefreshUserInfoRequestBean requestBean = new RefreshUserInfoRequestBean();
            requestBean.setApp_id(BaseAppUtil.getChannelID(context));
            requestBean.setAgent_token(agentToken);
            requestBean.setType(type);
            // The user token is read from LoginManager when the call is made instead of being
            // passed in, so it reflects the latest saved login.
            requestBean.setUser_token(LoginManager.getUserToken(context));

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            HttpCallbackDecode<ThirdUser> callback = new HttpCallbackDecode<ThirdUser>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(ThirdUser data) {
                    // There are three outcomes: style 2 gives onSuccess(null), any other non-null
                    // user gives onSuccess(data), and a null reply gives onFail("-1", "null
                    // data"). A null success therefore means style 2, not a missing reply.
                    if(data != null){
                        if(data.getStyle() == 2){
                            // style 为 2 时回调空数据
                            if(getUserInfoListener != null){
                                getUserInfoListener.onSuccess(null);
                            }
                        }else {

                            if (getUserInfoListener != null) {
                                getUserInfoListener.onSuccess(data);
                            }
                        }
                    }else{
                        if(getUserInfoListener != null){
                            getUserInfoListener.onFail("-1","null data");
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getAppUserInfo()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like syncNickName but for the portrait URL, using the same endpoint.
     */
    public static void syncUserPortrait(final Context context, final String imageUrl, final SyncUserInfoListener getUserInfoListener) {
        try {
            LetoTrace.d("syncUserImage", "photo:" + imageUrl);
            // An empty or null image URL fails with "-1" and the avatar error string, and no
            // request is sent.
            if(TextUtils.isEmpty(imageUrl)){
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1", context.getResources().getString(MResource.getIdByName(context,"R.string.leto_error_user_avater_null")));
                }
                return;
            }
            SyncUserInfoRequestBean requestBean = new SyncUserInfoRequestBean();
            SyncUserInfoRequestBean.AgentUser userinfo = new SyncUserInfoRequestBean.AgentUser();
            userinfo.setAgent_portrait(imageUrl);
            requestBean.setAgentUser(userinfo);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(LoginResultBean data) {
                    // The local portrait is set to the requested URL only after the server
                    // succeeds.
                    LoginManager.setPortrait(context, imageUrl);
                    if(getUserInfoListener != null){
                        getUserInfoListener.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getSynchroAccount()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 同步第三方游戏账户 guid
    public static void syncThirdGameUserInfo(Context context, String mobile, int type, String thirdGuid, final SyncUserInfoListener getUserInfoListener){
        // Sends mobile, type and the third-party guid to the third-sync endpoint. Only an empty
        // mobile is rejected, so a null or empty thirdGuid is still sent.
        try {
            LetoTrace.d("syncThirdGameUserInfo", "mobile:" + mobile);
            // An empty mobile fails with "-1" and the mobile error string, before any request is
            // built.
            if(TextUtils.isEmpty(mobile)){
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1", context.getResources().getString(MResource.getIdByName(context,"R.string.leto_error_user_mobile_null")));
                }
                return;
            }
            // ThirdSyncResultBean is used here as the request body, filled with the three values
            // to send.
            ThirdSyncResultBean requestBean = new ThirdSyncResultBean();
            requestBean.setMobile(mobile);
            requestBean.setType(type);
            requestBean.setThird_guid(thirdGuid);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            // The reply is decoded as a plain Object and thrown away; success is reported only as
            // onSuccess(null).
            HttpCallbackDecode<Object> callback = new HttpCallbackDecode<Object>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(Object data) {
                    if (getUserInfoListener != null) {
                        getUserInfoListener.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getThirdSync()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 获取第三方游戏账户 guid, 以 account 回调
    public static void getThirdGameUserInfo(Context context, String mobile, int type, final SyncUserInfoListener getUserInfoListener){
        // The lookup partner of syncThirdGameUserInfo: the same bean without a third guid, posted
        // to the third-guid endpoint, with the found guid returned in the account field.
        try {
            LetoTrace.d("getThirdGameUserInfo", "mobile:" + mobile);
            // An empty mobile fails with "-1" before any request, as in the sync method.
            if(TextUtils.isEmpty(mobile)){
                if(getUserInfoListener != null){
                    getUserInfoListener.onFail("-1", context.getResources().getString(MResource.getIdByName(context,"R.string.leto_error_user_mobile_null")));
                }
                return;
            }
            ThirdSyncResultBean requestBean = new ThirdSyncResultBean();
            requestBean.setMobile(mobile);
            requestBean.setType(type);

            HttpParamsBuild paramsBuild = new HttpParamsBuild(new Gson().toJson(requestBean));

            HttpCallbackDecode<ThirdSyncResultBean> callback = new HttpCallbackDecode<ThirdSyncResultBean>(context, paramsBuild.getAuthkey()) {

                @Override
                public void onDataSuccess(ThirdSyncResultBean data) {
                    // A non-null reply is wrapped in a new LoginResultBean whose account is the
                    // reply's third_guid, which may itself be null. A null reply fails with
                    // LetoError.NO_DATA instead of "-1".
                    if (data != null) {
                        if (getUserInfoListener != null) {
                            // The bean is built only when a listener exists, so nothing is
                            // allocated when the caller passes no listener.
                            LoginResultBean loginBean = new LoginResultBean();
                            loginBean.setAccount(data.third_guid);
                            getUserInfoListener.onSuccess(loginBean);
                        }
                    } else {
                        if(getUserInfoListener != null){
                            getUserInfoListener.onFail(LetoError.NO_DATA,"data is null");
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if(getUserInfoListener != null){
                        getUserInfoListener.onFail(errorNo, strMsg);
                    }
                }

            };
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context,"R.string.loading")));
            // The endpoint differs from the sync method (getThirdGuid instead of getThirdSync),
            // while the callback setup stays the same.
            RxVolley.Builder builder = new RxVolley.Builder().url(SdkApi.getThirdGuid()).params(paramsBuild.getHttpParams()).httpMethod(RxVolley.Method.POST).callback(callback);
            builder.setTag(context);
            builder.shouldCache(false).doTask();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

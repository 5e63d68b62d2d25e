/*
 * Initialises the game SDK once per process and links its account and play-time events to local
 * storage and the user's app account. intGameGameSdk builds the shared instance, whose constructor
 * reads the app id, host and two ad slot ids from manifest meta-data before calling initCmGameSdk.
 * initCallback works only after that, because it does nothing while the shared instance is null.
 * Account JSON from the SDK is saved to a file that loadUserInfo reads back, and is also passed on
 * to MgcAccountManager.
 */
package com.pelnefen.game.ad.toutiao;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.MgcAccountManager;
import com.pelnefen.game.ad.toutiao.utils.CmGameImageLoader;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;

@Keep
public class CmGameSdkManager {
    private static final String TAG = "CmGameSdkManager";
    Context mContext;
    /**
     * One file name links the writer in onGameAccount to the reader loadUserInfo.
     */
    private static final String USERFILE = "cm_user_info";
    /**
     * Set only by intGameGameSdk, and null until a constructor call succeeds.
     */
    static CmGameSdkManager mCmGameSdkManager;
    public CmGameSdkManager(Context context, AdConfig adConfig) {
        this.mContext = context;
        CmGameAppInfo appInfo = new CmGameAppInfo();
        String appId = BaseAppUtil.getMetaStringValue(context,"CMGAME_SDK_ID");
        String host = BaseAppUtil.getMetaStringValue(context,"CMGAME_HOST");
        String videoId = BaseAppUtil.getMetaStringValue(context,"CMGAME_TT_VIDEO_ID");
        String bannerId = BaseAppUtil.getMetaStringValue(context,"CMGAME_TT_BANNER_ID");

        // Missing app id and host fall back to fixed defaults, and missing slot ids fall back to
        // the AdConfig fields, so adConfig must be non-null whenever either slot id is absent from
        // the manifest.
        if(TextUtils.isEmpty(appId)){
            appId = "YOUR_CMGAME_APP_ID";
        }
        if(TextUtils.isEmpty(host)){
            host = "https://sdk-svc.example";
        }
        if(TextUtils.isEmpty(videoId)){
            videoId = adConfig.getVideo_pos_id();
        }
        if(TextUtils.isEmpty(bannerId)){
            bannerId = adConfig.getBanner_pos_id();
        }
        appInfo.setAppId(appId);
        appInfo.setAppHost(host);
        appInfo.setQuitGameConfirmFlag(false);

        CmGameAppInfo.TTInfo ttInfo = new CmGameAppInfo.TTInfo();
        ttInfo.setRewardVideoId(videoId);
        ttInfo.setExpressBannerId(bannerId);
        appInfo.setTtInfo(ttInfo);


        // The SDK takes the Application object, which is why the application context is cast.
        CmGameSdk.INSTANCE.initCmGameSdk((Application) context.getApplicationContext(), appInfo, new CmGameImageLoader(), false);
    }
    /**
     * Returns null when the file yields empty text or JSON that Gson cannot parse; the parse error
     * is only printed.
     */
    public CmUserInfo loadUserInfo(Context context){
       String jsonStr = GameUtil.loadStringFromFile(context,USERFILE);
        if(!TextUtils.isEmpty(jsonStr)){
            try{
                return new Gson().fromJson(jsonStr, new TypeToken<CmUserInfo>() {
                }.getType());
            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    public static void initCallback(Context context) {
        if(mCmGameSdkManager!=null) {
            mCmGameSdkManager.initLiebaoCallback();
        }
    }

    /**
     * Account setup is requested before the two listener fields are attached.
     */
    public void initLiebaoCallback() {
        CmGameSdk.INSTANCE.initCmGameAccount();
        CmGameSdk.INSTANCE.setGamePlayTimeCallback(mGamePlayTimeCallback);
        CmGameSdk.INSTANCE.setGameAccountCallback(mGameAccountCallback);
    }
    /**
     * A failed construction is printed and leaves the instance null, so a later call tries again;
     * after a success, further calls ignore their adConfig.
     */
    public static void intGameGameSdk(Context context, AdConfig adConfig) {
        try {
            Log.i(TAG,"init");
            if(mCmGameSdkManager==null){
                mCmGameSdkManager = new CmGameSdkManager(context,adConfig);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    IGameAccountCallback mGameAccountCallback = new IGameAccountCallback() {
        @Override
        public void onGameAccount(String accountJson) {
            // Persist the game account locally and sync it to the user's account
            Log.i(TAG,"onGameAccount: "+accountJson);
            if(mContext!=null){
                // The file holds CmUserInfo serialised by Gson, not the SDK's string as received.
                CmUserInfo userInfo = new CmUserInfo(accountJson);
                GameUtil.saveJson(mContext,new Gson().toJson(userInfo),USERFILE);
            }

            // The sync runs for the current user id whether or not the local save happened.
            MgcAccountManager.doSyncThirdGameAccount(mContext, LoginManager.getUserId(mContext), 1,
                    accountJson, new SyncUserInfoListener() {
                        @Override
                        public void onSuccess(LoginResultBean result) {

                        }

                        @Override
                        public void onFail(String code, String error) {

                        }
                    });
        }
    };
    IGamePlayTimeCallback mGamePlayTimeCallback = new IGamePlayTimeCallback() {
        @Override
        public void gamePlayTimeCallback(String gameId, int playTimeInSeconds) {
            Log.i(TAG,"playTimeInSeconds:  "+playTimeInSeconds);
            //记录游戏在线时长的回调
        }
    };
    /**
     * All five calls share one try block, and any exception is printed, not rethrown.
     */
    public void removeAllCallBack(){
       try{
           CmGameSdk.INSTANCE.removeGameClickCallback();//移除游戏点击监听
           CmGameSdk.INSTANCE.setMoveView(null);
           CmGameSdk.INSTANCE.removeGamePlayTimeCallback();//移除游戏在线时长回调
           CmGameSdk.INSTANCE.removeGameAdCallback();//移除游戏广告监听
           CmGameSdk.INSTANCE.removeGameAccountCallback();
       }catch (Exception e){
           e.printStackTrace();
       }
    }
    public static void startH5Game(Context context,String gameId) {
        // Null or empty ids are logged and never reach the SDK.
        if(TextUtils.isEmpty(gameId)){
            Log.i(TAG,"start fail: The game id is null");
            return;
        }
        try {
            Log.i(TAG,"startH5Game: "+gameId);
            CmGameSdk.INSTANCE.startH5Game(gameId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Errors while restoring the JSON are printed and not rethrown.
     */
    public static void restoreGameAccount(Context context,String accountJson) {
        try {
            Log.i(TAG,"restoreGameAccount");
            CmGameSdk.INSTANCE.restoreCmGameAccount(accountJson);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

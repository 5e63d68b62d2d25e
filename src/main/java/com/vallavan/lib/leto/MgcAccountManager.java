package com.vallavan.lib.leto;

import android.content.Context;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.interact.SyncUserInfoInteract;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.GameUtil;

/** Links the host app's users and partner game accounts to the platform account (SyncUserInfoInteract). */
public class MgcAccountManager {

    /**
     * After the host app signed its user in: links that user (its id as guid) to this device's
     * platform account, and keeps the host's token with the linked user.
     */
    public static void syncAccount(final Context context, String userId, final String userToken, boolean firstLogin,
                                   final SyncUserInfoListener listener) {
        SyncUserInfoInteract.syncAccount(context, userId, "", LoginManager.getUserId(context), true, new SyncUserInfoListener() {
            @Override
            public void onSuccess(LoginResultBean data) {
                ThirdUser user = GameUtil.getThirdUserInfo(context);
                if (user != null) {
                    user.setToken(userToken);
                    GameUtil.setThirdUserInfo(context, user);
                }
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }
        });
    }

    /** The partner game account (of the type) linked to the mobile, as LoginResultBean.account. */
    public static void getThirdGameAccount(Context context, String mobile, int type, SyncUserInfoListener listener) {
        SyncUserInfoInteract.getThirdGameUserInfo(context, mobile, type, listener);
    }

    /** Links a partner game account (of the type) to the user. */
    public static void doSyncThirdGameAccount(Context context, String userId, int type, String account, SyncUserInfoListener listener) {
        SyncUserInfoInteract.syncThirdGameUserInfo(context, userId, type, account, listener);
    }
}

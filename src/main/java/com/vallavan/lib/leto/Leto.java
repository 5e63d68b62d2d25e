package com.vallavan.lib.leto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.pelnefen.game.base.listener.ILoginListener;

/** The mini-game SDK's entry point for the host app. */
public class Leto {
    /** True while the lock-screen game screen shows; game downloads then go through LetoDownloadActivity. */
    public static boolean isLockSceenShow;

    private static Leto sInstance;

    public static synchronized Leto getInstance() {
        if (sInstance == null) {
            sInstance = new Leto();
        }
        return sInstance;
    }

    /** The game centre is the host app's own start screen: opens the app's launcher activity. */
    public void startGameCenter(Context context, String orientation, String appId, String appPath) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new ActivityNotFoundException("no launcher activity in " + context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The host app's own sign-in, which games use instead of the SDK's dialog when it is set. */
    public interface LoginCallBack {
        void showLogin(Context context, ILoginListener listener);
    }

    private LoginCallBack mLoginCallBack;

    /** The host app's sign-in, or null until the host app sets one. */
    public LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
    }

    /** Lets the host app sign the user in; it reports to the listener. */
    public void showCustomLogin(Context context, ILoginListener listener) {
        if (mLoginCallBack != null) {
            mLoginCallBack.showLogin(context, listener);
        } else {
            listener.onCancel();
        }
    }
}

package com.vallavan.lib.leto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.vallavan.lib.leto.interfaces.IApiEventListener;
import com.vallavan.lib.leto.interfaces.ILetoAdRewardListener;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;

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

    /** A host app's own withdraw (MGCModule.showWithdraw); null until the host app sets one. */
    private com.vallavan.lib.leto.mgc.thirdparty.IWithdraw mThirdpartyWithdraw;
    /** A host app's own coins (the red-pack dialogs); null until the host app sets one. */
    private com.vallavan.lib.leto.mgc.thirdparty.IMintage mThirdpartyMintage;
    private MGCMessageListener mMGCMessageListener;
    private CustomerServiceListener mCustomerServiceListener;

    /** Gets the messages games post (postMessage). */
    public interface MGCMessageListener {
        void onMessage(String msg, Object data);
    }

    /** Opens the host app's customer service (the exchange screen's service link). */
    public interface CustomerServiceListener {
        void onCall();
    }

    public com.vallavan.lib.leto.mgc.thirdparty.IWithdraw getThirdpartyWithdraw() {
        return mThirdpartyWithdraw;
    }

    public void setThirdpartyWithdraw(com.vallavan.lib.leto.mgc.thirdparty.IWithdraw withdraw) {
        mThirdpartyWithdraw = withdraw;
    }

    public com.vallavan.lib.leto.mgc.thirdparty.IMintage getThirdpartyMintage() {
        return mThirdpartyMintage;
    }

    public void setThirdpartyMintage(com.vallavan.lib.leto.mgc.thirdparty.IMintage mintage) {
        mThirdpartyMintage = mintage;
    }

    public void setMGCMessageListener(MGCMessageListener listener) {
        mMGCMessageListener = listener;
    }

    /** Hands a game's message to the host app's listener, if it set one. */
    public void dispatchMGCMessage(String msg, Object data) {
        if (mMGCMessageListener != null) {
            mMGCMessageListener.onMessage(msg, data);
        }
    }

    public CustomerServiceListener getLetoCustomerServiceListener() {
        return mCustomerServiceListener;
    }

    public void setLetoCustomerServiceListener(CustomerServiceListener listener) {
        mCustomerServiceListener = listener;
    }

    private GiftRainListener mGiftRainListener;

    /** Shows the host app's red-pack rain (the game centre's red-pack entry). */
    public interface GiftRainListener {
        void show(android.app.Activity activity, String channelId);
    }

    /** The host app's red-pack rain; null until the host app sets one. */
    public GiftRainListener getGiftRainListener() {
        return mGiftRainListener;
    }

    public void setGiftRainListener(GiftRainListener listener) {
        mGiftRainListener = listener;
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

    private IApiEventListener mApiEventListener;
    private ILetoAdRewardListener mLetoAdRewardListener;

    /** The host app's listener of the games' rewarded videos, or null. */
    public IApiEventListener getApiEventListener() {
        return mApiEventListener;
    }

    public void setApiEventListener(IApiEventListener listener) {
        mApiEventListener = listener;
    }

    /** The host app's listener of video ad clicks and completions, or null. */
    public ILetoAdRewardListener getLetoAdRewardListener() {
        return mLetoAdRewardListener;
    }

    public void setLetoAdRewardListener(ILetoAdRewardListener listener) {
        mLetoAdRewardListener = listener;
    }
}

package com.vallavan.lib.leto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.vallavan.lib.leto.interfaces.IApiEventListener;
import com.vallavan.lib.leto.interfaces.ILetoAdRewardListener;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;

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

    private IApiEventListener mApiEventListener;
    private ILetoAdRewardListener mLetoAdRewardListener;
    private IMintage mThirdpartyMintage;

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

    /** The host app's own coin minting, or null. */
    public IMintage getThirdpartyMintage() {
        return mThirdpartyMintage;
    }

    public void setThirdpartyMintage(IMintage mintage) {
        mThirdpartyMintage = mintage;
    }
}

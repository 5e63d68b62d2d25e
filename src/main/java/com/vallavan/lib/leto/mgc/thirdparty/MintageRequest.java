package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** Coins the SDK asks the host app to mint, with the reason, the game and the amount. */
public abstract class MintageRequest {
    private final Context mContext;
    private final int mReason;
    private final String mAppId;
    private final int mCoin;

    public MintageRequest(Context context, int reason, String appId, int coin) {
        mContext = context;
        mReason = reason;
        mAppId = appId;
        mCoin = coin;
    }

    public MintageRequest(Context context, String appId, int coin) {
        this(context, 0, appId, coin);
    }

    public Context getContext() {
        return mContext;
    }

    public int getReason() {
        return mReason;
    }

    public String getAppId() {
        return mAppId;
    }

    public int getCoin() {
        return mCoin;
    }

    public abstract void notifyMintageResult(MintageResult result);
}

package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** Coins to add for a game; the host app answers through notifyMintageResult. */
public abstract class MintageRequest {
    private final Context context;
    private final String appId;
    private final int coin;
    private final int reason;

    public MintageRequest(Context context, String appId, int coin) {
        this(context, 0, appId, coin);
    }

    /** Coins for a reason (the scene code, e.g. 15 for a finished video task). */
    public MintageRequest(Context context, int reason, String appId, int coin) {
        this.context = context;
        this.reason = reason;
        this.appId = appId;
        this.coin = coin;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public int getCoin() {
        return coin;
    }

    public int getReason() {
        return reason;
    }

    public abstract void notifyMintageResult(MintageResult result);
}

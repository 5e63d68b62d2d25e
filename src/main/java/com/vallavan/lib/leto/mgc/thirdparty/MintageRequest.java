package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** Coins to add for a game; the host app answers through notifyMintageResult. */
public abstract class MintageRequest {
    private final Context context;
    private final String appId;
    private final int coin;

    public MintageRequest(Context context, String appId, int coin) {
        this.context = context;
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

    public abstract void notifyMintageResult(MintageResult result);
}

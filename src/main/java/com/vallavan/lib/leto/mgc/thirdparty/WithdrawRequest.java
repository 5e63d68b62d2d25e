package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** A game's withdraw request handed to a host app's IWithdraw. */
public class WithdrawRequest {
    private final Context context;

    public WithdrawRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** A host app's own withdraw, set with Leto.setThirdpartyWithdraw; it takes showWithdraw over. */
public interface IWithdraw {
    void requestWithdraw(Context context, WithdrawRequest request);
}

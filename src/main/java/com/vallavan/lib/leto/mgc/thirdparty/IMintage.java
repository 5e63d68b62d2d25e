package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** A host app's own coins, set with Leto.setThirdpartyMintage; it adds the coins a video won. */
public interface IMintage {
    void requestMintage(Context context, MintageRequest request);
}

package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** A host app that mints coins itself; it answers through request.notifyMintageResult. */
public interface IMintage {
    void requestMintage(Context context, MintageRequest request);
}

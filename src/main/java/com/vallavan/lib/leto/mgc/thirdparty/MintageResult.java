package com.vallavan.lib.leto.mgc.thirdparty;

/** A host app's answer to a MintageRequest: error code 0 and the coins added, or an error. */
public class MintageResult {
    private final int errCode;
    private final int coin;

    public MintageResult(int errCode, int coin) {
        this.errCode = errCode;
        this.coin = coin;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getCoin() {
        return coin;
    }
}

package com.vallavan.lib.leto.mgc.thirdparty;

/** The host app's answer to a mintage request: error code 0 and the coins minted. */
public class MintageResult {
    private int errCode;
    private int coin;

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

package com.vallavan.lib.leto.mgc.bean;

/** The answer to a withdraw request: the coins left. */
public class WithdrawResultBean {
    private int coins;

    public int getCoins() {
        return coins;
    }
}

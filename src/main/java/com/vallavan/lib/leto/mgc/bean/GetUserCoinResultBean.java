package com.vallavan.lib.leto.mgc.bean;

/** The user's coins as the server keeps them. */
public class GetUserCoinResultBean {
    private int coins;

    public int getCoins() {
        return coins;
    }
}

package com.vallavan.lib.leto.mgc.bean;

/** What a game event's credit is worth: the coins after the video and the video's multiple. */
public class PreAddCoinResultBean {
    private int add_coins;
    private int coins_multiple;

    public int getAdd_coins() {
        return add_coins;
    }

    public int getCoins_multiple() {
        return coins_multiple;
    }
}

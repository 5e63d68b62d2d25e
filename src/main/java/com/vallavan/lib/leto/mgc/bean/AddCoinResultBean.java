package com.vallavan.lib.leto.mgc.bean;

/** The answer to adding coins: the coins added and the user's total added today. */
public class AddCoinResultBean {
    private int add_coins;
    private int total_coins;

    public int getAdd_coins() {
        return add_coins;
    }

    public int getTotal_coins() {
        return total_coins;
    }
}

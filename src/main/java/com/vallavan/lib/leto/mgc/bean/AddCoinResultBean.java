package com.vallavan.lib.leto.mgc.bean;

/** The server's answer to adding coins. */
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

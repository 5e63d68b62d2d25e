package com.vallavan.lib.leto.mgc.bean;

/** The user's coins as the coin server answers them (MGCApiUtil.getUserCoin). */
public class GetUserCoinResultBean {
    private int coins;
    private int today_coins;
    private int today_receivable_coin;

    public int getCoins() {
        return coins;
    }

    public int getToday_coins() {
        return today_coins;
    }

    /** Coins the user may still receive today. */
    public int getToday_receivable_coin() {
        return today_receivable_coin;
    }

    /** A made-up balance for screens run with Constant.FAKE_DATA. */
    public static GetUserCoinResultBean debugFakeData() {
        GetUserCoinResultBean bean = new GetUserCoinResultBean();
        bean.coins = 10000;
        bean.today_coins = 100;
        bean.today_receivable_coin = 900;
        return bean;
    }
}

package com.vallavan.lib.leto.mgc.bean;

/** The coin server's settings: coin value, withdraw rules and the benefits that are on. */
public class GetBenefitsSettingResultBean {
    private int coins_rmb_ratio;
    private int min_withdraw_coins;
    /** 2: coins are exchanged (ExchangeActivity); else withdrawn (WithdrawActivity). */
    private int coin_exchange_type;
    private int third_withdraw;
    private int third_coin;
    private String coin_name;
    private float ex_third_coins;
    private Benefit openhb;
    private Benefit task;
    private Benefit hbrain;
    private Benefit levelhb;

    public int getCoins_rmb_ratio() {
        return coins_rmb_ratio;
    }

    public int getMin_withdraw_coins() {
        return min_withdraw_coins;
    }

    public int getCoin_exchange_type() {
        return coin_exchange_type;
    }

    public int getThird_withdraw() {
        return third_withdraw;
    }

    public int getThird_coin() {
        return third_coin;
    }

    public String getCoin_name() {
        return coin_name;
    }

    public float getEx_third_coins() {
        return ex_third_coins;
    }

    /** Red packs. */
    public Benefit getOpenhb() {
        return openhb;
    }

    /** Daily tasks. */
    public Benefit getTask() {
        return task;
    }

    /** Red-pack rain. */
    public Benefit getHbrain() {
        return hbrain;
    }

    /** Game upgrade red packs. */
    public Benefit getLevelhb() {
        return levelhb;
    }

    /** One benefit: on or off, shown in the game centre, and its video multiple. */
    public static class Benefit {
        private int is_open;
        public int is_center_show;
        private int coins_multiple;

        public int getIs_open() {
            return is_open;
        }

        public int getCoins_multiple() {
            return coins_multiple;
        }
    }
}

package com.vallavan.lib.leto.mgc.model;

import com.vallavan.lib.leto.mgc.bean.GetBenefitsSettingResultBean;

/**
 * What the coin screens share: the user's coins (set by MGCApiUtil.getUserCoin) and the coin
 * server's settings (set by MGCApiUtil.getBenefitSettings).
 */
public class MGCSharedModel {
    public static int myCoin;
    /** Coins for one yuan. */
    public static int coinRmbRatio;
    public static int minWithdrawCoin;
    /** 2: coins are exchanged (ExchangeActivity); else withdrawn. */
    public static int coinExchageType;
    /** A host app's IWithdraw takes withdraws over. */
    public static boolean thirdpartyWithdraw;
    /** A host app's IMintage adds the coins. */
    public static boolean thirdpartyCoin;
    /** The exchange's currency name, when it is no money. */
    public static String coin_name;
    /** What one coin is worth in the exchange's currency. */
    public static float ex_third_coins;
    /** A host app's own login is used. */
    public static boolean thirdLoginEnabled;
    public static GetBenefitsSettingResultBean benefitSettings;
    /** Rewarded videos the user may still watch today (the video ad counts them down). */
    public static int leftVideoTimes;

    public static boolean isBenefitSettingsInited() {
        return benefitSettings != null;
    }

    /** Takes the server's settings over. */
    public static void setBenefitSettings(GetBenefitsSettingResultBean settings) {
        benefitSettings = settings;
        coinRmbRatio = settings.getCoins_rmb_ratio();
        minWithdrawCoin = settings.getMin_withdraw_coins();
        coinExchageType = settings.getCoin_exchange_type();
        thirdpartyWithdraw = settings.getThird_withdraw() == 1;
        thirdpartyCoin = settings.getThird_coin() == 1;
        coin_name = settings.getCoin_name();
        ex_third_coins = settings.getEx_third_coins();
    }
}

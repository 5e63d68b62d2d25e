/*
 * A write-only request holder: each setter stores one field and nothing here reads the fields
 * back, so any field left unset stays null, or 0 for amount.
 */
package com.pelnefen.game.base.bean;

/** A game's reward request (RewardModule.getGameReward): the game, the user and the amount. */
public class MiniGameRewardRequestBean {
    private String app_id;
    private String mobile;
    /**
     * Primitive, so an amount that was never set is 0, not absent.
     */
    private int amount;
    private String packagename;
    private String user_token;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}

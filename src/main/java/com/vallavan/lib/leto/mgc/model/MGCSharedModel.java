package com.vallavan.lib.leto.mgc.model;

/** Coin state shared by the SDK's screens. */
public class MGCSharedModel {
    /** Rewarded videos the user may still watch today. */
    public static int leftVideoTimes;
    /** Coins are minted by the host app's IMintage when set. */
    public static boolean thirdpartyCoin;
}

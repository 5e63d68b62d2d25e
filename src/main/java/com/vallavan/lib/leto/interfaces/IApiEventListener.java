package com.vallavan.lib.leto.interfaces;

/** What a host app hears of the games' rewarded videos. */
public interface IApiEventListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdShown();

    void onRewardedVideoAdClosed(boolean isEnded);
}

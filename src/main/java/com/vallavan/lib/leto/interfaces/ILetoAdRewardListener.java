package com.vallavan.lib.leto.interfaces;

/** What a host app hears of video ads clicked and watched in a game. */
public interface ILetoAdRewardListener {
    void onVideoAdClick(String platform, String appId);

    void onVideoAdComplete(String platform, String appId);
}

package com.pelnefen.game.base.ad;

/**
 * What a video ad reports: the ad events, plus the video's start and end.
 */
public interface IVideoAdListener extends IAdListener {
    void onVideoStart(String platform);

    void onVideoComplete(String platform);

    void onVideoPause(String platform);
}

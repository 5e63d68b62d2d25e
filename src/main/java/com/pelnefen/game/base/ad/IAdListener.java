package com.pelnefen.game.base.ad;

/**
 * What an ad object reports to its caller; platform is the provider's name.
 */
public interface IAdListener {
    void onAdLoaded(String platform, int adNum);

    void onPresent(String platform);

    void onDismissed(String platform);

    void onFailed(String platform, String msg);

    void onClick(String platform);

    void onStimulateSuccess(String platform);
}

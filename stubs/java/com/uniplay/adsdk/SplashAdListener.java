// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

public interface SplashAdListener {
    void onSplashAdShow();

    void onSplashAdClick();

    void onSplashAdFailed(String msg);

    void onSplashAdDismiss();
}

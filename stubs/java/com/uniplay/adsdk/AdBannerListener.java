// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

public interface AdBannerListener {
    void onAdShow(Object ad);

    void onAdClick();

    void onAdError(String msg);
}

// Stand-in for the uniplay ad SDK (com.uniplay.adsdk), an outside ad service that is not rebuilt.
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdFailed(String msg);

    void onVideoAdComplete();

    void onVideoAdProgress(int current, int total);

    void onVideoAdClose();
}

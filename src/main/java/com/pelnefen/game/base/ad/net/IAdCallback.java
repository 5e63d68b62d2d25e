package com.pelnefen.game.base.ad.net;

/**
 * Answer of an ad request made through a provider's manager.
 */
public interface IAdCallback {
    void onFail(int code, String msg);
}

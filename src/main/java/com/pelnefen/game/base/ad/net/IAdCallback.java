package com.pelnefen.game.base.ad.net;

import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;

import java.util.List;

/**
 * Answer of an ad request made through a provider's manager.
 */
public interface IAdCallback {
    void onFail(int code, String msg);

    void onSuccess(List<MgcAdBean> ads);
}

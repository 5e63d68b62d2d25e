package com.pelnefen.game.base.listener;

import com.pelnefen.game.base.bean.LoginResultBean;

/** The answer to an account sync with the platform's server. */
public interface SyncUserInfoListener {
    void onSuccess(LoginResultBean data);

    void onFail(String code, String msg);
}

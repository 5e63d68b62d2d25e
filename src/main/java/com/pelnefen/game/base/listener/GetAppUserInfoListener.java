package com.pelnefen.game.base.listener;

import com.pelnefen.game.base.bean.ThirdUser;

/** The host app's user the server links to this account (null when it has none). */
public interface GetAppUserInfoListener {
    void onSuccess(ThirdUser user);

    void onFail(String code, String msg);
}

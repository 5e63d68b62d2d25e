package com.pelnefen.game.base.listener;

/** The host app's own sign-in (Leto.showCustomLogin) reports here. */
public interface ILoginListener {
    void onLoginSuccess(String userId, String userToken, boolean firstLogin);

    void onCancel();
}

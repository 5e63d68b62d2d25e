/*
 * The two outcomes MgcLoginDialog reports: the server's login, already saved, or the failure's
 * code and message.
 */
package com.pelnefen.game.base.login;

import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;

/** MgcLoginDialog's result. */
public interface MgcLoginListener {
    void loginSuccess(LoginResultBean bean);

    void loginError(LoginErrorMsg msg);
}

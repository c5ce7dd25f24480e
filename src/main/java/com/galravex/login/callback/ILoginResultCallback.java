package com.galravex.login.callback;

import com.galravex.login.bean.ChangePhoneBean;
import com.galravex.login.bean.LoginBean;

/**
 * What the game hears from the login module (set with SDKLoginManager.login).
 */
public interface ILoginResultCallback {
    void onLoginSuccess(LoginBean bean);

    void onLoginDefeat(int code, String msg);

    default void onLogout() {
    }

    default void onChangeSuccess(ChangePhoneBean bean) {
    }

    default void onChangeError(int code, String msg) {
    }

    default void onSetSuccess(int code, String msg) {
    }
}

package com.tencent.itlogin.sdk;

import com.tencent.itlogin.network.ITLoginError;

/** Told the outcome of a login through the SDK's dialog or the quick (MOA) login. */
public interface ITLoginListener {
    void onLoginSuccess();

    void onLoginFailure(ITLoginError error);

    void onLoginCancel();

    void onFinishLogout(boolean success);
}

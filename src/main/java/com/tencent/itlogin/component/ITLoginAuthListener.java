package com.tencent.itlogin.component;

import com.tencent.itlogin.network.ITLoginError;

/** Told the outcome of the check of the stored login (keep-alive). */
public interface ITLoginAuthListener {
    void onAuthSuccess();

    void onAuthFailure(ITLoginError error);
}

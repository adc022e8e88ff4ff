package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

/**
 * Closes all dialogs, then replays the click on oaWebLoginButton so every check runs again.
 */
class LoginRetryListener implements android.view.View.OnClickListener {
    final LoginClickListener parent;

    LoginRetryListener(LoginClickListener loginclicklistener) {
        parent = loginclicklistener;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        parent.activity.oaWebLoginButton.performClick();
    }
}

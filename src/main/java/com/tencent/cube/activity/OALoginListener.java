/*
 * ITLogin SDK callbacks for LoginActivity. A successful login reads the saved credential and
 * passes its key to startLogin. Failure and cancel only show toasts.
 */
package com.tencent.cube.activity;

import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;
import com.tencent.wefpmonitor.R;

class OALoginListener implements ITLoginListener {
    final LoginActivity activity;

    OALoginListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void onLoginSuccess() {
        Credential info = ITLoginSDK.getLoginInfo(activity.getApplicationContext());
        // If no credential is found after success, no login starts and no message is shown.
        if (info != null) {
            activity.startLogin(info.getKey(), activity);
        }
    }

    @Override
    public void onLoginFailure(ITLoginError error) {
        // The toast appends the SDK's message and its status id in brackets; for example, message
        // "x" with status 3 adds "x(3)".
        Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.oa_login_fail) + error.getMsg() + "(" + error.getStatus_id() + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginCancel() {
        Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.oa_login_cancel), Toast.LENGTH_SHORT).show();
    }

    /**
     * The end of a logout is ignored.
     */
    @Override
    public void onFinishLogout(boolean flag) {
    }
}

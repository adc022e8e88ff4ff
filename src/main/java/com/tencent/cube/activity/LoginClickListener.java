/*
 * Handles the web login button. During an update download it shows only an info dialog. Without a
 * network it offers a retry dialog. Otherwise it sets login type 2002 and replaces LoginActivity
 * with WebOALoginActivity.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.cube.manager.NetworkUtil;

class LoginClickListener implements android.view.View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void onClick(View v) {
        // isUploading blocks login here. While it is set, the user is told this version is out of
        // date and a new package is downloading.
        if (!((WTApplication) WTApplication.getAppContext()).isUploading()) {
            // Retry in this dialog goes through LoginRetryListener, which re-clicks this button.
            if (!NetworkUtil.isNetworkConnected(WTApplication.getAppContext()))
                DialogHelper.showOptionDialog(activity, "网络问题", activity.getResources().getString(R.string.check_network), true, true, activity.getResources().getString(R.string.cancel), null,
                        activity.getResources().getString(R.string.retry), new LoginRetryListener(this), false, false);
            else {
                ((WTApplication) activity.getApplicationContext()).setLoginType(2002);
                // LoginActivity is finished right after the start, so Back from the web login does
                // not return to it.
                Intent intent = new Intent(activity, WebOALoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            DialogHelper.showInfoDialog(activity, "正在更新中", "此版本已经过期，最新版安装包正在后台下载，请您耐心等待", true);
        }
    }
}

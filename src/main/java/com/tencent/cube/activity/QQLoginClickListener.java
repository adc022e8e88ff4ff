/*
 * Handles the QQ login button. It sets login type 2001, then runs the update, network and
 * in-progress checks. If they pass, it shows the progress dialog, switches to WebQQLoginActivity
 * and finishes LoginActivity. Each of its two network checks has its own retry listener, and both
 * click qqLoginButton again.
 */
package com.tencent.cube.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.cube.manager.NetworkUtil;

class QQLoginClickListener implements android.view.View.OnClickListener {
    final LoginActivity activity;

    QQLoginClickListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void onClick(View v) {
        if (!((WTApplication) WTApplication.getAppContext()).isUploading()) {
            ((WTApplication) activity.getApplicationContext()).setLoginType(2001);
            // This first network check comes before the in-progress check. Its retry goes through
            // QQLoginRetryListener.
            if (!NetworkUtil.isNetworkConnected(WTApplication.getAppContext()))
                DialogHelper.showOptionDialog(activity, "网络问题", activity.getResources().getString(R.string.check_network), true, true, activity.getResources().getString(R.string.cancel), null,
                        activity.getResources().getString(R.string.retry), new QQLoginRetryListener(this), false, false);

            else {
                // While another login runs, a click only shows a toast.
                if (activity.loginInProgress) {
                    Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.executing), Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is created once with cancelable false, and later calls
                    // only show it again.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.suggest), activity.getResources().getString(R.string.pullup_to_load) + "......", true, true);
                        activity.progressDialog.setCancelable(false);
                    } else {
                        activity.progressDialog.show();
                    }
                    // The network is checked a second time after the dialog appears. Retry from
                    // here goes through QQNetworkRetryListener.
                    if (!NetworkUtil.isNetworkConnected(WTApplication.getAppContext()))
                        DialogHelper.showOptionDialog(activity, "网络问题", activity.getResources().getString(R.string.check_network), true, true, activity.getResources().getString(R.string.cancel), null,
                                activity.getResources().getString(R.string.retry), new QQNetworkRetryListener(this), false, false);
                    else {
                        // The web QQ login screen takes over and LoginActivity is finished.
                        Intent intent = new Intent(activity, WebQQLoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    // The dialog is dismissed on both branches, after the network dialog is shown
                    // or after the screen switch.
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                }
            }
        } else {
            DialogHelper.showInfoDialog(activity, "正在更新中", "此版本已经过期，最新版安装包正在后台下载，请您耐心等待", true);
        }
    }
}

/*
 * Handles the OA login button. During an update download it only informs the user, without a
 * network it asks for a retry, and while a login is running it shows a toast. Otherwise it logs
 * out of the current ITLogin session through ITLoginBaseActivityManager.
 */
package com.tencent.cube.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.cube.manager.NetworkUtil;

class OALoginClickListener implements android.view.View.OnClickListener {
    final LoginActivity activity;

    OALoginClickListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void onClick(View v) {
        if (!((WTApplication) WTApplication.getAppContext()).isUploading()) {
            ((WTApplication) activity.getApplicationContext()).setLoginType(2002);
            // The login type was set to 2002 above, so it stays 2002 even when this network check
            // fails.
            if (!NetworkUtil.isNetworkConnected(WTApplication.getAppContext()))
                DialogHelper.showOptionDialog(activity, "网络问题", activity.getResources().getString(R.string.check_network), true, true, activity.getResources().getString(R.string.cancel), null,
                        activity.getResources().getString(R.string.retry), new OALoginRetryListener(this), false, false);
            else {
                // The login worker threads set loginInProgress. While it is true, a click only
                // shows a toast.
                if (activity.loginInProgress) {
                    Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.executing), Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is created once with cancelable false, and after that it
                    // is shown again.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.suggest), activity.getResources().getString(R.string.pullup_to_load) + "....", true, true);
                        activity.progressDialog.setCancelable(false);
                    } else {
                        activity.progressDialog.show();
                    }
                    // The dialog shown just above is dismissed again before the logout. A failed
                    // dismiss is only logged, so the logout still runs.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        try {
                            activity.progressDialog.dismiss();
                        } catch (Exception e) {
                            WeTestLogger.error("onOALoginClick Exception : " + e.toString());
                        }
                    }
                    // The logout goes through ITLoginBaseActivityManager, with the activity as its
                    // context.
                    ITLoginBaseActivityManager.getInstance().logout(activity);
                }
            }
        } else {
            // This is the same out-of-date notice the other login buttons show during an update
            // download.
            DialogHelper.showInfoDialog(activity, "正在更新中", "此版本已经过期，最新版安装包正在后台下载，请您耐心等待", true);
        }
    }
}

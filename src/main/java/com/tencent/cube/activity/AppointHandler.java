/*
 * Home-page handler that ignores the message contents: any message reads the is_appoint flag from
 * the application's settings preferences and shows one of two dialogs.
 */
package com.tencent.cube.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View.OnClickListener;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

class AppointHandler extends Handler {
    final CubeHomePageActivity activity;

    AppointHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        SharedPreferences prefs = ((WTApplication)WTApplication.getAppContext()).getSettingsPrefs();

        // A missing is_appoint key counts as not booked, so a fresh install gets the two-button
        // prompt; its confirm button goes to the booking page through AppointClickListener, and
        // its cancel button has no listener.
        if (!prefs.getBoolean("is_appoint", false)) {
            OnClickListener listenerOne = new AppointClickListener(this);
            DialogHelper.showOptionDialog(activity,
                    "请前往预约",
                    "您当前为非预约用户，无法进行UPA相关测试，请点击前往预约。",
                    true, false,
                    "取消", null,
                    "前往预约",
                    listenerOne, false, false);
        } else {
            // Already booked: only an informational dialog saying the booking awaits review.
            DialogHelper.showInfoDialog(activity,
                    "您已成功预约",
                    "您已经预约过测试资格，请耐心等待工作人员进行审核！获取资格后即可测试！",
                    true);
        }
    }
}

/*
 * Handler that shows an informational dialog on the home page, saying the account was verified,
 * whatever message it receives.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class AuthSuccessHandler extends Handler {
    final CubeHomePageActivity activity;

    AuthSuccessHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        DialogHelper.showInfoDialog(activity,
                "认证提示",
                "\n  恭喜您，账户认证成功！\n",
                true);
    }
}

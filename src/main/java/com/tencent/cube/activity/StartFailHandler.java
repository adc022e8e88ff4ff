/*
 * Reports a failed test start both as a dialog and through ErrorReporter, choosing the text and
 * error code from the activity's errorCode.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.ErrorReporter;

class StartFailHandler extends Handler {
    final CubeHomePageActivity activity;

    StartFailHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // errorCode 0 is treated as a busy server, with no code shown, and reported as
        // SERVER_IS_BUSY; any other value, for example 5, is appended to both messages and
        // reported as FAIL_TO_CONNECT_SERVER.
        if (activity.errorCode == 0) {
            DialogHelper.showInfoDialog(activity,
                    "开启测试失败",
                    "服务器繁忙，建立连接失败，请稍候重试！",
                    true);
            ErrorReporter.reportError(ErrorReporter.ErrorCode.SERVER_IS_BUSY,
                    "服务器繁忙，建立连接失败!");
        } else {
            DialogHelper.showInfoDialog(activity,
                    "开启测试失败",
                    "开始Unity测试失败！错误码为 "
                            + activity.errorCode, true);
            ErrorReporter.reportError(ErrorReporter.ErrorCode.FAIL_TO_CONNECT_SERVER,
                    "服务器繁忙，建立连接失败!错误码为 "
                            + activity.errorCode);
        }
    }
}

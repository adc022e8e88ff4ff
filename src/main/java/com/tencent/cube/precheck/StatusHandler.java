/*
 * Applies status messages about pre-check steps to a UnityPrecheckDialog on the handler's thread.
 * Code 1 reveals the OK button and clears ready, and code 2 sets ready and dismisses. Code 404
 * shows a long toast through the application context, and code 3 sets the message view to a fixed
 * text for the step given in arg1. Other codes do nothing.
 */
package com.tencent.cube.precheck;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class StatusHandler extends Handler {
    final UnityPrecheckDialog dialog;

    StatusHandler(UnityPrecheckDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Unlike code 2, this does not dismiss, so the dialog stays up with the OK button
            // visible.
            dialog.okButton.setVisibility(View.VISIBLE);
            dialog.ready = false;
        } else if (msg.what == 2) {
            // ready is set before dismiss, so anything run on dismissal already sees true.
            dialog.ready = true;
            dialog.dismiss();
        } else if (msg.what == 404) {
            // Uses the application context, so the toast does not depend on the dialog's window.
            Toast.makeText(WTApplication.getAppContextHolder(), "截图环境配置失败", Toast.LENGTH_LONG).show();
        } else if (msg.what == 3) {
            // arg1 holds the ordinal of the current step, arg2 the download progress
            switch (UnityPrecheckDialog.ProgressStep.values()[msg.arg1]) {
                // values()[arg1] throws if arg1 is not a valid ordinal. Each case sets one fixed
                // message and returns at once.
                case CHECK_USER_STATE:
                    dialog.messageView.setText("正在检查用户状态");
                    return;
                case GAMERUNNING_CHECK_S:
                    dialog.messageView.setText("正在检测游戏的运行状态");
                    return;
                case GAMERUNNING_CHECK_E:
                    dialog.messageView.setText("游戏运行状态检测完毕");
                    return;
                case KILLING_RUNNING_GAME_S:
                    dialog.messageView.setText("游戏正在后台运行,准备尝试结束");
                    return;
                case KILLING_RUNNING_GAME_TRY:
                    dialog.messageView.setText("游戏正在后台运行，正在尝试结束");
                    return;
                case KILLING_RUNNING_GAME_E:
                    dialog.messageView.setText("成功关闭游戏");
                    return;
                case UNITY_VERSION_S:
                    dialog.messageView.setText("正在检测游戏引擎");
                    return;
                case UNITY_VERSION_E:
                    dialog.messageView.setText("检测游戏引擎完毕");
                    return;
                case TIME_RETRIVE_S:
                    dialog.messageView.setText("正在获取服务器时间");
                    return;
                case TIME_RETRIVE_E:
                    dialog.messageView.setText("服务器时间获取完毕");
                    return;
                case UNITYSO_HACK_S:
                    dialog.messageView.setText("正在进行Unity库替换");
                    return;
                case UNITYSO_HACK_E:
                    dialog.messageView.setText("Unity库替换完成");
                    return;
                case RESCP_S:
                    dialog.messageView.setText("正在进行资源拷贝");
                    return;
                case RESCP_E:
                    dialog.messageView.setText("资源拷贝完成");
                    return;
                case READY_TO_LAUNCH:
                    dialog.messageView.setText("准备启动游戏");
                    return;
                case FETCH_SO_FROM_SERVER_S:
                    dialog.messageView.setText("准备从服务器拉取库资源");
                    return;
                case FETCH_SO_FROM_SERVER_E:
                    dialog.messageView.setText("结束拉取库资源");
                    return;
                case FETCH_SO_FROM_SERVER_ING:
                    // Only this step reads arg2, shown as a percent, e.g. arg2 = 40 ends the text
                    // with 40%.
                    dialog.messageView.setText("正在下载库文件,进度:" + msg.arg2 + "%");
                    return;
                case UNZIP_SO_FILE_S:
                    dialog.messageView.setText("正在解压库文件... ");
                    return;
                case UNZIP_SO_FILE_E:
                    dialog.messageView.setText("完成解压库文件 ");
                    return;
                // Steps without a case here leave the current message in place.
                default:
                    return;
            }
        }
    }
}

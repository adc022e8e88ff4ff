/*
 * Turns test-launch status codes posted to the home page into toasts and state changes. Every code
 * except 5 clears the activity's testRunning. Codes 0, 2, 3, 4, 6 and 7 report a failure, and code
 * 5 is a countdown reminder. Any other code means the game started: it locks both spinners and
 * marks the test as running in the application.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

class HomePageStatusHandler extends Handler
{
    final CubeHomePageActivity activity;

    HomePageStatusHandler(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            Toast.makeText(WTApplication.getContext(), "请选择应用", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
        }
        else if (msg.what == 7)
        {
            Toast.makeText(WTApplication.getContext(), "检测到父进程未启动，测试结束", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
        }
        else if (msg.what == 6)
        {
            Toast.makeText(WTApplication.getContext(), "Wetest助手暂不支持Anroid7.0的Root版本，敬请期待", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
        }
        else if (msg.what == 5)
        {
            // The seconds shown come from the activity's countdown, using integer division.
            // Example: a countdown of 4 gives (84 - 4) / 4 = 20, and a countdown of 84 gives 0.
            int seconds = (84 - activity.countdown) / 4;
            Toast.makeText(WTApplication.getContext(), "Wetest助手:请打开H5页面进行测试(" + seconds + ")", Toast.LENGTH_SHORT).show();
        }
        else if (msg.what == 4)
        {
            Toast.makeText(WTApplication.getContext(), "Cube注入游戏失败", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
        }
        else if (msg.what == 3)
        {
            Toast.makeText(WTApplication.getContext(), "启动测试失败", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
            // For engine type 1, a dialog with the likely causes for a Unity game follows the
            // toast.
            if (this.activity.engineType == 1)
            {
                DialogHelper.showInfoDialog(
                        this.activity,
                        "启动测试失败",
                        "规定时间内后台服务没有接收到相关性能数据，启动测试失败！\n   请确认Unity游戏为开发版本且选择对应Unity版本",
                        true
                );
            }
        }
        else if (msg.what == 2)
        {
            Toast.makeText(WTApplication.getContext(), "启动游戏的过程中发生错误", Toast.LENGTH_LONG).show();
            this.activity.testRunning = false;
        }
        else
        {
            // Every code not matched above, including 1, takes this success branch. The
            // application flag set here makes HomePageStartClickListener refuse another start
            // while it stays set.
            Toast.makeText(WTApplication.getContext(), "游戏成功启动", Toast.LENGTH_LONG).show();
            activity.testRunning = false;
            activity.platformSpinner.setEnabled(false);
            activity.versionSpinner.setEnabled(false);
            ((WTApplication) WTApplication.getContext()).setTestRunning(true);
        }
    }
}

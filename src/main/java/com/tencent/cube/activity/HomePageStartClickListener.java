/*
 * Decides whether a tap on the home page's start button may begin a test. A tap within 2 s of the
 * last accepted one is dropped. Otherwise the button is disabled and the checks run in order: the
 * authorisation flag in preferences, whether a test is already running, a platform selection, and,
 * for engine type 1, a Unity version choice and an active VPN. The first failing check shows its
 * message and posts to resetHandler; startTest is called only when all checks pass.
 */
package com.tencent.cube.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;

class HomePageStartClickListener implements View.OnClickListener
{
    final CubeHomePageActivity activity;

    HomePageStartClickListener(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    // 点击启动应用时的判断
    @Override
    public void onClick(View view)
    {
        // Example: a last accepted tap at 10,000 ms and a new one at 11,500 ms gives 1,500 <
        // 2,000, so the method returns without touching lastClickTime. A tap at 12,000 ms passes.
        long currentTime = System.currentTimeMillis();

        // 设置点击开始按钮最小间隔
        if (currentTime - activity.lastClickTime < 2000L)
        {
            return;
        }

        // 更新按钮点击时间
        activity.lastClickTime = currentTime;

        // lastClickTime has already moved at this point, so even a tap rejected by the checks
        // below blocks another tap for 2 s.
        FileLogger.log("用户点击开始测试", false);

        // Greys the start button on every accepted tap; each rejection below re-enables it.
        activity.disableStartHandler.sendEmptyMessage(0);

        FileLogger.log("检查用户认证状态", false);

        WTApplication wtApp = (WTApplication) WTApplication.getInstance();
        SharedPreferences preferences = wtApp.getPreferences();
        // is_auth defaults to false, so a device with no stored flag is treated as not
        // authenticated.
        boolean isAuthorized = preferences.getBoolean("is_auth", false);

        // 判断用户是否认证
        if (!isAuthorized)
        {
            FileLogger.log("非认证用户", false);
            activity.resetHandler.sendEmptyMessage(0);
            // 若不是，弹出窗口，需用户点击确定后跳转至前往认证
            activity.authHandler.sendEmptyMessage(0);
        }
        else
        {
            FileLogger.log("已认证用户", false);
            // The status handler sets this application flag once the game starts, so a second
            // start is refused with a toast.
            if (((WTApplication) WTApplication.getContext()).isTestRunning())
            {
                Toast.makeText(WTApplication.getContext(), R.string.cube_test_start, Toast.LENGTH_LONG).show();
                activity.resetHandler.sendEmptyMessage(0);
            }
            else
            {
                // 检查下拉框是否有选中项
                LabelItem selectedPlatform = (LabelItem) this.activity.platformSpinner.getSelectedItem();
                if (selectedPlatform == null)
                {
                    Toast.makeText(
                            WTApplication.getInstance(),
                            this.activity.getResources().getString(R.string.create_proj_please),
                            Toast.LENGTH_SHORT
                    ).show();
                    activity.resetHandler.sendEmptyMessage(0);
                }
                else
                {
                    // For engine type 1, version index 0 counts as no version chosen, the same as
                    // a null selection.
                    LabelItem selectedVersion = (LabelItem) this.activity.versionSpinner.getSelectedItem();
                    // 若Unity游戏选择的sdk版本正确，开始测试；否则，弹窗提示相关信息
                    if (this.activity.engineType == 1 &&
                            (selectedVersion == null || selectedVersion.getIndex() == 0))
                    {
                        DialogHelper.showInfoDialog(
                                this.activity,
                                "请选择Unity版本范围",
                                "\n请您选择当前被测应用的Unity版本范围\n",
                                true
                        );
                        activity.resetHandler.sendEmptyMessage(0);

                        // 给下拉框设置背景并在2s后清除
                        this.activity.contentLayout.setBackgroundResource(R.color.cube_red2);
                        this.activity.highlightHandler.postDelayed(this.activity.clearHighlightTask, 2000);
                    }
                    else if (!this.activity.vpnActive && this.activity.engineType == 1)
                    {
                        // This is reached only when a usable version is chosen. For engine type 1,
                        // an inactive VPN stops the test; other engine types skip this check.
                        DialogHelper.showInfoDialog(
                                this.activity,
                                "无法进行Unity深度性能分析",
                                "\n检测到VPN服务尚未开启，无法进行Unity深度性能测试\n",
                                true
                        );
                        activity.resetHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        // 用户选择应用，开始测试
                        activity.startTest();
                    }
                }
            }
        }
    }
}

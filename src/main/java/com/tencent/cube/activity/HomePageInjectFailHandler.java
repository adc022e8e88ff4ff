/*
 * Shows an info dialog saying injection failed and the test cannot continue, on any message posted
 * to it, over the home page activity.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class HomePageInjectFailHandler extends Handler
{
    final CubeHomePageActivity activity;

    HomePageInjectFailHandler(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // 注入失败时弹窗提示
        DialogHelper.showInfoDialog(this.activity, "注入失败", "注入失败，无法继续测试！", true);
    }
}

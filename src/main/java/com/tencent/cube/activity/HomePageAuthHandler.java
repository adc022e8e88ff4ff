/*
 * Shows the prompt asking a user who is not authenticated to authenticate before UPA tests, on any
 * message whatever its code. The prompt's confirm button gets this handler so it can reach the
 * home page activity.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class HomePageAuthHandler extends Handler
{
    final CubeHomePageActivity activity;

    HomePageAuthHandler(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // 提示非认证用户前往认证
        DialogHelper.showOptionDialog(
                this.activity,
                "请前往认证",
                "您当前为非认证用户，无法进行UPA相关测试，请点击前往认证。",
                true,
                false,
                "取消",
                null,
                "前往认证",
                new HomePageAuthClickListener(this),
                false,
                false
        );
    }
}

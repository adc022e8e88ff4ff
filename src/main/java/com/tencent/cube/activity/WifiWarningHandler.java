/*
 * On any message, warns that a deep performance test off Wi-Fi uses a lot of data; continue starts
 * the test through WifiWarningClickListener, while cancel has no listener attached.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class WifiWarningHandler extends Handler {
    final CubeHomePageActivity activity;

    WifiWarningHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        DialogHelper.showOptionDialog(activity, "确认",
                "当前为非WIFI环境，进行Unity深度性能分析会消耗大量流量，是否继续启动测试？",
                true,true,
                "取消", null,
                "继续", new WifiWarningClickListener(this),
                false, false);
    }
}

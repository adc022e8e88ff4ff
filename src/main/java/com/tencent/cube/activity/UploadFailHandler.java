package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class UploadFailHandler extends Handler {
    final CubeHomePageActivity activity;

    UploadFailHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    /**
     * Shown when uploading test info fails. It asks the user to check the network and retry.
     */
    @Override
    public void handleMessage(Message msg) {
        DialogHelper.showInfoDialog(activity,
                "上传测试信息失败",
                "上传测试信息到后台并请求失败，请检查网络连接状况后重试。",
                true);
    }
}

package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class UnityVersionHandler extends Handler {
    final CubeHomePageActivity activity;

    UnityVersionHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    /**
     * Prompts the user to pick the version range of the app under test. The message is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        DialogHelper.showInfoDialog(activity,
                "请选择Unity版本范围",
                "\n" + "请您选择当前被测应用的Unity版本范围" + "\n",
                true);
    }
}

/*
 * Handler that shows a fixed-text info dialog through DialogHelper.showInfoDialog. The message's
 * code and data are ignored, so every message shows the same dialog.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class GenericHomePageAuthSuccessHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageAuthSuccessHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        DialogHelper.showInfoDialog(activity, "\u8ba4\u8bc1\u63d0\u793a",
                "\n  \u606d\u559c\u60a8\uff0c\u8d26\u6237\u8ba4\u8bc1\u6210\u529f\uff01\n",true);
    }
}

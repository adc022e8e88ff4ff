/*
 * Makes the clicked view act like the system back key by calling HelpActivity.onBackPressed.
 */
package com.tencent.wetestcontroller;

import android.view.View;

/**
 * 帮助窗口的返回按钮监听器
 *
 */
class HelpBackListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpBackListener(final HelpActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {
        activity.onBackPressed();
    }
}

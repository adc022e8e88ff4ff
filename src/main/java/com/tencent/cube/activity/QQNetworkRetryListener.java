/*
 * Retry listener for QQLoginClickListener's second network check. It closes every dialog and
 * clicks qqLoginButton again, so the flow restarts from the first check.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class QQNetworkRetryListener implements android.view.View.OnClickListener {
    final QQLoginClickListener parent;

    QQNetworkRetryListener(QQLoginClickListener qqloginclicklistener) {
        parent = qqloginclicklistener;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        parent.activity.qqLoginButton.performClick();
    }
}

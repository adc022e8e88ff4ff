/*
 * Retry listener for QQLoginClickListener's first network dialog. It closes every dialog and
 * clicks qqLoginButton again, so all the checks run once more.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class QQLoginRetryListener implements android.view.View.OnClickListener {
    final QQLoginClickListener parent;

    QQLoginRetryListener(QQLoginClickListener qqloginclicklistener) {
        parent = qqloginclicklistener;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        parent.activity.qqLoginButton.performClick();
    }
}

/*
 * Retry button of OALoginClickListener's network dialog. It closes every dialog through
 * DialogHelper and clicks oaLoginButton again, so all the checks run once more.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class OALoginRetryListener implements android.view.View.OnClickListener {
    final OALoginClickListener parent;

    OALoginRetryListener(OALoginClickListener oaloginclicklistener) {
        parent = oaloginclicklistener;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        parent.activity.oaLoginButton.performClick();
    }
}

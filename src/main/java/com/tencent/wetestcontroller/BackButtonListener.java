/*
 * On a back-button click, bumps the backBtn count, clicks guideOkButton while guideShowing is set,
 * then sends key 2 with action 1 through the activity's client.
 */
package com.tencent.wetestcontroller;

import android.view.View;

/**
 * 返回键按钮的点击监听器
 *
 */
class BackButtonListener implements View.OnClickListener {

    final ControllerActivity activity;

    BackButtonListener(final ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.clickCounts.put("backBtn", activity.clickCounts.get("backBtn") + 1);
        if (activity.guideShowing) {
            activity.guideOkButton.performClick();
        }
        try {
            activity.client.sendKey(2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * On a home-button click, clicks guideOkButton while guideShowing is set, bumps the homeBtn count,
 * then sends key 0 with action 1, the same packet sendHome builds.
 */
package com.tencent.wetestcontroller;

import android.view.View;

/**
 * 首页按钮的点击监听器
 *
 */
class HomeButtonListener implements View.OnClickListener {

    final ControllerActivity activity;

    HomeButtonListener(final ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.guideShowing) {
            activity.guideOkButton.performClick();
        }
        activity.clickCounts.put("homeBtn", activity.clickCounts.get("homeBtn") + 1);
        try {
            activity.client.sendKey(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

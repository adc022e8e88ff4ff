/*
 * On a menu-button click, clicks guideOkButton while guideShowing is set, bumps the menuBtn count,
 * then sends key 1 with action 1 to the remote side.
 */
package com.tencent.wetestcontroller;

import android.view.View;

/**
 * 菜单按钮的点击监听器
 *
 */
class MenuButtonListener implements View.OnClickListener {

    final ControllerActivity activity;

    MenuButtonListener(final ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.guideShowing) {
            activity.guideOkButton.performClick();
        }
        activity.clickCounts.put("menuBtn", activity.clickCounts.get("menuBtn") + 1);
        try {
            activity.client.sendKey(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Click handler that starts the cube home page activity from the held main activity. The main
 * screen attaches it to its cube row, so a tap opens that page.
 */
package com.tencent;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.activity.CubeHomePageActivity;

class OpenCubeHomeClickListener implements View.OnClickListener {

    final WTMainActivity activity;

    OpenCubeHomeClickListener(WTMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CubeHomePageActivity.class);
        activity.startActivity(intent);
    }
}

/*
 * Click handler that starts WTMainActivity from the home page, with FLAG_ACTIVITY_REORDER_TO_FRONT
 * so that an existing instance in the task is moved forward instead of a new one being created.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

import com.tencent.WTMainActivity;

class CubeHomePageLaunchClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;

    CubeHomePageLaunchClickListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, WTMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}

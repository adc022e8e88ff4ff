/*
 * Click handler that opens AppListActivity from the home page; setFlags puts
 * FLAG_ACTIVITY_NEW_TASK on a fresh intent, so that is its only flag.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class AppListClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;

    AppListClickListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AppListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

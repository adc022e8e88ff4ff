/*
 * TestResultsHandler installs this click listener after a successful upload. It reaches the
 * results activity through the handler's activity field.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

/**
 * Returns to CubeHomePageActivity and closes this screen. FLAG_ACTIVITY_REORDER_TO_FRONT
 * brings an existing instance forward.
 */
class HomePageClickListener implements android.view.View.OnClickListener {
    /**
     * The listener holds the handler only to reach handler.activity, the screen it starts from and
     * then finishes.
     */
    final TestResultsHandler handler;


    HomePageClickListener(TestResultsHandler testresultshandler) {
        handler = testresultshandler;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(handler.activity, CubeHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        handler.activity.startActivity(intent);
        handler.activity.finish();
    }
}

/*
 * Runs once a log record has been deleted. It shows a toast, returns to CubeLogActivity with a
 * "refresh" extra of 1002, and finishes the detail screen.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DeleteLogHandler extends Handler {
    final LogDetailActivity activity;

    DeleteLogHandler(LogDetailActivity logdetailactivity) {
        super();
        activity = logdetailactivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Toast.makeText(activity, "记录已被删除", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, CubeLogActivity.class);
        // An existing CubeLogActivity is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("refresh", 1002);
        activity.startActivity(intent);
        // Finishing the detail screen removes it from the back stack, so Back does not return to
        // the deleted record.
        activity.finish();
    }
}

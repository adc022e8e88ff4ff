/*
 * Maps progress message codes from background work onto the owning AftermathActivity. Stage codes
 * put a status string into progressMsgView, step codes add msg.arg1 to the progress, and the reset
 * code clears it. The no-argument Handler constructor binds to the creating thread's Looper, so
 * messages sent from other threads are applied on that thread.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.wefpmonitor.R;

class AftermathProgressHandler2 extends Handler {
    final AftermathActivity activity;

    AftermathProgressHandler2(AftermathActivity aftermathactivity) {
        super();
        activity = aftermathactivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int code = msg.what;
        // Codes are tested one after another. A code no branch names, for example 100002, changes
        // nothing.
        if (code == 100000) {
            activity.progressMsgView.setText(R.string.cube_mving_data);
        } else if (100001 == code) {
            activity.progressMsgView.setText(R.string.cube_ompressing_data);
        } else if (100003 == code) {
            activity.progressMsgView.setText(R.string.cube_cping_file);
        } else if (100004 == code) {
            activity.progressMsgView.setText(R.string.cube_cping_file_end);
        } else if (100005 == code) {
            activity.progressMsgView.setText(R.string.cube_sh_cping_file);
        } else if (100006 == code) {
            activity.progressMsgView.setText(R.string.cube_sh_cping_file_end);
        } else if (100007 == code) {
            activity.progressMsgView.setText(R.string.cube_cping_snapshots);
        } else if (100008 == code) {
            activity.progressMsgView.setText(R.string.cube_cping_snapshots_end);
            // This is the only stage code that also calls resetProgress.
            activity.resetProgress();
        } else if (10101 == code) {
            // Codes 10101 and 11111 both pass msg.arg1 to incrementProgress; for example, arg1 = 5
            // advances the progress by 5.
            activity.incrementProgress(msg.arg1);
        } else if (11111 == code) {
            activity.incrementProgress(msg.arg1);
        } else if (11110 == code) {//重置progressDialog
            activity.resetProgress();
        } else if (200001 == code) {
            activity.progressMsgView.setText("正在发送缓存数据...");
        }
    }

}

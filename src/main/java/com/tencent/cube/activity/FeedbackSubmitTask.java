/*
 * Sends the feedback text, allowing at most one successful send per hour, and reports the outcome
 * by posting a code to the activity's handler. It posts 1 when the hour has not passed, -1 when
 * sending fails, and 0 on success. pendingText must be non-null before run, since its toString is
 * called.
 */
package com.tencent.cube.activity;

import android.content.SharedPreferences;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.WetestUploader;

class FeedbackSubmitTask implements Runnable
{
    final CubeFeedbackActivity activity;

    FeedbackSubmitTask(CubeFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        System.out.println(this.activity.pendingText);
        SharedPreferences preferences = ((WTApplication) WTApplication.getInstance()).getPreferences();
        // With no stored time the default 0 lets the first send through. Example: a last send at
        // 1,000,000 ms and a current time of 3,000,000 ms gives 2,000,000 < 3,600,000, so code 1
        // is posted.
        long lastFeedbackTime = preferences.getLong("last_feed_back_time", 0L);
        Long currentTime = System.currentTimeMillis();

        // 一小时内最多反馈一次
        if (currentTime - lastFeedbackTime >= 3600000L)
        {
            if (!WetestUploader.sendFeedback(this.activity.pendingText.toString()))
            {
                activity.handler.sendEmptyMessage(-1);
            }
            else
            {
                // The time is stored only after a successful send, so a failed attempt can be
                // retried at once.
                preferences.edit().putLong("last_feed_back_time", currentTime).apply();
                activity.handler.sendEmptyMessage(0);
            }
        }
        else
        {
            this.activity.handler.sendEmptyMessage(1);
        }
    }
}

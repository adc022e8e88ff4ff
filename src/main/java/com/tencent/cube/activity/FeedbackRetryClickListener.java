/*
 * Retry button handler for the failed-send dialog. It reaches the feedback activity through the
 * result handler and submits the current feedback again.
 */
package com.tencent.cube.activity;

import android.view.View;

class FeedbackRetryClickListener implements View.OnClickListener
{
    final FeedbackResultHandler handler;

    FeedbackRetryClickListener(FeedbackResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(View v)
    {
        this.handler.activity.submitFeedback();
    }
}

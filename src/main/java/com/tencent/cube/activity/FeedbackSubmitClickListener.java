/*
 * Submit button handler that asks the feedback activity it was given to send the feedback on each
 * click.
 */
package com.tencent.cube.activity;

import android.view.View;

class FeedbackSubmitClickListener implements View.OnClickListener
{
    final CubeFeedbackActivity activity;

    FeedbackSubmitClickListener(CubeFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.submitFeedback();
    }
}

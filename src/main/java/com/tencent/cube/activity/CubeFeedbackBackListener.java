/*
 * Click handler that finishes the feedback activity passed in, closing the feedback screen on each
 * click.
 */
package com.tencent.cube.activity;

import android.view.View;

class CubeFeedbackBackListener implements View.OnClickListener
{
    final CubeFeedbackActivity activity;

    CubeFeedbackBackListener(CubeFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.finish();
    }
}

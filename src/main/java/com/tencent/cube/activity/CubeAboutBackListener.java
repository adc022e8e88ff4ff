/*
 * Click handler that closes the about activity it was given by finishing it on each click.
 */
package com.tencent.cube.activity;

import android.view.View;

class CubeAboutBackListener implements View.OnClickListener
{
    final CubeAboutWetestActivity activity;

    CubeAboutBackListener(CubeAboutWetestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.finish();
    }
}

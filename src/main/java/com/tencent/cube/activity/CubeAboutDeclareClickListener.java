/*
 * Click handler on the about screen that opens the declaration activity with an explicit intent.
 * It starts it from the about activity given at construction and leaves the about screen in place.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class CubeAboutDeclareClickListener implements View.OnClickListener
{
    final CubeAboutWetestActivity activity;

    CubeAboutDeclareClickListener(CubeAboutWetestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this.activity, WetestDeclareActivity.class);
        this.activity.startActivity(intent);
    }
}

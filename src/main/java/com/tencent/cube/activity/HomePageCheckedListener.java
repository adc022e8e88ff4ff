/*
 * Forwards every checked-state change of the button it is attached to to the home page's
 * onModeChanged, without passing which button changed or its new state.
 */
package com.tencent.cube.activity;

import android.widget.CompoundButton;

class HomePageCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final CubeHomePageActivity activity;

    HomePageCheckedListener(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        this.activity.onModeChanged();
    }
}

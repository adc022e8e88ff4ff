/*
 * Checked-change listener that passes each toggle on to activity.onOptionToggled, ignoring both
 * the button that changed and its new state.
 */
package com.tencent.cube.activity;

import android.widget.CompoundButton;

class GenericHomePageToggleListener implements CompoundButton.OnCheckedChangeListener {
    final GenericHomePageActivity activity;

    GenericHomePageToggleListener(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        activity.onOptionToggled();
    }
}

/*
 * Checked-change listener for the APM option. It copies the new state onto apmCheckBox and
 * switches between two modes that exclude each other. When checked, apmEnabled is set and
 * cubeCollectEnabled cleared; when unchecked, the reverse. In both cases the flag is pushed to
 * WTApplication.setApmSdkEnabled and a short toast is shown.
 */
package com.tencent.cube.activity;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class GenericHomePageApmCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final GenericHomePageActivity activity;

    GenericHomePageApmCheckedListener(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        // If this listener is attached to apmCheckBox itself, this call does not trigger it again,
        // because CompoundButton notifies listeners only when the state actually changes.
        activity.apmCheckBox.setChecked(checked);
        if(checked) {
            activity.cubeCollectEnabled = false;
            activity.apmEnabled = true;
            ((WTApplication) WTApplication.getAppContextHolder()).setApmSdkEnabled(true);
            Toast.makeText(WTApplication.getAppContextHolder(),"\u6e38\u620f\u5df2\u63a5\u5165APM\uff0c\u6027\u80fd\u6570\u636e\u7531\u6e38\u620f\u81ea\u52a8\u4ea7\u751f",Toast.LENGTH_SHORT).show();
        }else
        {
            activity.cubeCollectEnabled = true;
            activity.apmEnabled = false;
            ((WTApplication)WTApplication.getAppContextHolder()).setApmSdkEnabled(false);
            Toast.makeText(WTApplication.getAppContextHolder(),"\u6e38\u620f\u672a\u63a5\u5165APM\uff0c\u6027\u80fd\u6570\u636e\u7531WeTest\u52a9\u624b\u91c7\u96c6",Toast.LENGTH_SHORT).show();
        }
    }
}

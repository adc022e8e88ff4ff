/*
 * Reloads the selected app from WTApplication's monitor cache on any message and, if an app is
 * cached, updates the home page for it. APM is switched off both in the checkbox and in the
 * application, and the APM option row is hidden. The app row then shows the app's icon and name,
 * and onPackageSelected receives the package name.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.cube.application.WTApplication;

class GenericHomePageRefreshHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageRefreshHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {

        activity.selectedApp = ((WTApplication)WTApplication.getAppContextHolder()).getMonitorCache();
        // When the cache is empty, selectedApp becomes null and the views are left as they were.
        if(activity.selectedApp !=null) {
            activity.apmCheckBox.setChecked(false);
            activity.apmOptionLayout.setVisibility(View.GONE);
            ((WTApplication)WTApplication.getAppContextHolder()).setApmSdkEnabled(false);
            activity.selectedAppLayout.setVisibility(View.VISIBLE);
            activity.appIconView.setImageDrawable(activity.selectedApp.getIcon());
            activity.appNameView.setText(activity.selectedApp.getAppName() + "  >");
            activity.onPackageSelected(activity.selectedApp.getPackageName());
        }
    }
}

/*
 * Refreshes the home page with the app last chosen. On any message it reloads the report cache
 * from the application into the activity. When that cache holds a package name, it shows the icon
 * and label and applies the runner settings for that package.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.application.WTApplication;

class HomePageInfoHandler extends Handler
{
    final CubeHomePageActivity activity;

    HomePageInfoHandler(CubeHomePageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // 处理应用信息更新的行为
        activity.appInfo = ((WTApplication) WTApplication.getContext()).getReportCache();
        // No app chosen yet leaves the icon, the name and the options untouched.
        if (activity.appInfo.getPackageName() != null)
        {
            activity.iconView.setImageDrawable(activity.appInfo.getIcon());
            activity.nameView.setText(activity.appInfo.getLabel() + "  >");
            activity.applyRunnerInfo(activity.appInfo.getPackageName());
        }
    }
}

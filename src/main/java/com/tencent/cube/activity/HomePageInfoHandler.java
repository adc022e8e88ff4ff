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
        activity.runnerInfo = ((WTApplication) WTApplication.getContext()).getRunnerInfo();
        // A null runner info leaves the icon, the name and the options untouched.
        if (activity.runnerInfo != null)
        {
            activity.iconView.setImageDrawable(activity.runnerInfo.getIcon());
            activity.nameView.setText(activity.runnerInfo.getLabel() + "  >");
            activity.applyRunnerInfo(activity.runnerInfo.getOptions());
        }
    }
}

package com.tencent.cube.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide list of activities; finishAll finishes each one and then ends the process.
 */
public class AppManager extends Application {

    // activity 管理类



    private static AppManager osInstance;

    private AppManager() {

    }

    public static AppManager getInstance() {
        if (null == osInstance) {
            osInstance = new AppManager();
        }
        return osInstance;
    }

    private List<Activity> activityList = new LinkedList<Activity>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }

        // Terminates the whole process, so nothing after finishAll runs.
        System.exit(0);
    }
}

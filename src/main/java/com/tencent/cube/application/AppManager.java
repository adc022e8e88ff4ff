/*
 * Tracks the app's open activities so that they can be closed together and the process ended. A
 * single instance, created lazily, holds the list. addActivity appends to that list. On its first
 * call with an activity attached to an application, addActivity also registers lifecycle callbacks
 * that remove each destroyed activity from the list. finishAll finishes whatever is still listed
 * and then exits.
 */
package com.tencent.cube.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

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

    /**
     * Keeps the lifecycle callbacks from being registered more than once, however many activities
     * are added.
     */
    private boolean lifecycleRegistered = false;

    public void addActivity(Activity activity) {
        if (!lifecycleRegistered && activity != null && activity.getApplication() != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    activityList.remove(a);
                }
            });
            lifecycleRegistered = true;
        }
        activityList.add(activity);
    }

    /**
     * Calls finish on every non-null tracked activity, then System.exit(0) ends the whole process,
     * so code after a call to this never runs.
     */
    public void finishAll() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }

        System.exit(0);
    }
}

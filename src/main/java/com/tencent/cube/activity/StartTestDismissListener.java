/*
 * Runs when the start-test dialog closes and decides from the activity's accessState whether to
 * launch the test. When not logged in, it signals loadingHandler and disables the start button.
 * When logged in and allowed to test, it stores the selected platform item as runner info, builds
 * a launch intent for the chosen app and starts TestLaunchRunnable on a new thread. Otherwise the
 * start button is disabled, and WebAuthActivity opens when authentication is needed.
 */
package com.tencent.cube.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.util.PackageMapper;
import com.tencent.wetest.common.util.IntentFactory;

class StartTestDismissListener implements DialogInterface.OnDismissListener {
    final CubeHomePageActivity activity;

    StartTestDismissListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.accessState.isLoggedIn()) {
            activity.loadingHandler.sendEmptyMessage(0);
            activity.disableStartHandler.sendEmptyMessage(0);

        } else {

            if (activity.accessState.canStartTest()) {
                // Both spinners must hold LabelItem entries, or these casts throw
                // ClassCastException.
                LabelItem gameItem = (LabelItem) activity.platformSpinner.getSelectedItem();

                ((WTApplication) WTApplication.getAppContext()).setRunnerInfo(gameItem);

                LabelItem item = (LabelItem) activity.versionSpinner.getSelectedItem();



                CubeLog.info(activity.appInfo.getPackageName());
                FileLogger.log( "根据包名获取应用Intent", false);


                // In debug mode the package name goes through PackageMapper before the intent is
                // built; otherwise the selected app's own package name is used.
                String launchPackageName = WTApplication.isDebugMode() ? PackageMapper.toPackage(activity.appInfo.getPackageName())
                        : activity.appInfo.getPackageName();

                activity.launchIntent = IntentFactory.createLaunchIntent(launchPackageName, activity);

                // The intent can be null; it is logged as such, and the activity field is assigned
                // before the launch thread starts.
                FileLogger.log( "应用Intent为" + (activity.launchIntent == null ? "Intent = null" : activity.launchIntent.toString()), false);
                FileLogger.log( "创建拉起被测应用线程", false);

                // The launch runs off the UI thread, in an instance of the activity's inner
                // TestLaunchRunnable class.
                new Thread(activity.new TestLaunchRunnable()).start();


            } else {
                // Both remaining branches disable the start button; only needsAuth() also opens
                // the web authentication screen.
                if (activity.accessState.needsAuth()) {
                    activity.disableStartHandler.sendEmptyMessage(0);
                    Intent intent = new Intent(activity, WebAuthActivity.class);
                    activity.startActivity(intent);

                } else {
                    activity.disableStartHandler.sendEmptyMessage(0);
                }
            }
        }
    }
}

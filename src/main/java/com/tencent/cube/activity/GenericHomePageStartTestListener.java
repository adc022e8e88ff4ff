/*
 * Click handler for the start-test button. It logs the click, puts the button into its running
 * state, then takes one of three paths. If a test is already active, it shows a toast and restores
 * the idle state. If labelSpinner has no selection, it asks the user to create a project.
 * Otherwise it resets the log file, reloads the app from the monitor cache, turns on debug mode
 * for tool processes, and opens UnityPrecheckDialog with precheckCallback and a dismiss listener.
 */
package com.tencent.cube.activity;

import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.precheck.UnityPrecheckDialog;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.util.PackageMapper;
import com.tencent.wefpmonitor.R;

class GenericHomePageStartTestListener implements View.OnClickListener {
    final GenericHomePageActivity activity;

    GenericHomePageStartTestListener(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        FileLogger.log("用户点击开始测试",false);
        // This is queued before any check, so each early exit below must queue testIdleHandler to
        // re-enable the button.
        activity.testRunningHandler.sendEmptyMessage(0);

        if(((WTApplication) WTApplication.getAppContextHolder()).isActive()){
            Toast.makeText(WTApplication.getAppContextHolder(),R.string.cube_test_start,Toast.LENGTH_LONG).show();
            activity.testIdleHandler.sendEmptyMessage(0);
        }else {

             LabelItem item = (LabelItem) activity.labelSpinner.getSelectedItem();
            LabelItem sel2 = (LabelItem) activity.labelSpinner.getSelectedItem();
            if (sel2 == null) {
                Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.create_proj_please), Toast.LENGTH_SHORT).show();
                activity.testIdleHandler.sendEmptyMessage(0);
            } else {
                FileLogger.resetLogFile();


                // Debug mode is cleared first so that an earlier tool-process run does not leave
                // it on for this test.
                WTApplication.setDebugMode(false);
                activity.selectedApp = ((WTApplication) WTApplication.getAppContextHolder()).getMonitorCache();

                FileLogger.log(activity.selectedApp.getPackageName(),false);
                if (PackageMapper.isToolProcess(activity.selectedApp.getPackageName())) {
                    FileLogger.log("测试应用为H5子进程 主进程为" + activity.selectedApp.getPackageName(), false);
                    WTApplication.setDebugMode(true);
                }
                FileLogger.log("开始测试前检测", false);
                activity.precheckDialog = new UnityPrecheckDialog(activity,
                        (activity.selectedApp == null ? null : activity.selectedApp.getAppName()),
                        (activity.selectedApp != null ? activity.selectedApp.getPackageName() : null),
                        activity.precheckCallback);
                activity.precheckDialog.setOnDismissListener(new AppSelectDismissListener(this));
                activity.precheckDialog.show();
            }


        }
    }
}

/*
 * Runs when the app-selection dialog closes and branches on the owner activity's login type. If
 * authorized, it records the chosen label item as runner info, builds the launch intent for the
 * selected package, then starts the AftermathInitRunnable and EngineTypeCheckRunnable threads on
 * the activity. If web auth is required, it opens WebAuthActivity. All state it reads and writes
 * lives on owner.activity.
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

class AppSelectDismissListener
  implements DialogInterface.OnDismissListener
{
  final GenericHomePageStartTestListener owner;

  AppSelectDismissListener(GenericHomePageStartTestListener paramGenericHomePageStartTestListener)
  {
    owner = paramGenericHomePageStartTestListener;
  }
  
  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // When loginType is neither authorized nor needing web auth, closing the dialog does nothing.
    if (owner.activity.loginType.isAuthorized())
    {
      LabelItem localLabelItem = (LabelItem)owner.activity.labelSpinner.getSelectedItem();
      ((WTApplication)WTApplication.getInstance()).setAltRunnerInfo(localLabelItem);
      CubeLog.info(owner.activity.selectedApp.getPackageName());
      FileLogger.log("根据包名获取应用Intent", false);
      // In debug mode the package name passes through PackageMapper.toPackage first; appIntent may
      // come back null, which the next log line records.
      owner.activity.appIntent = IntentFactory.createIntent(WTApplication.isDebugMode()
          ? PackageMapper.toPackage(owner.activity.selectedApp.getPackageName())
          : owner.activity.selectedApp.getPackageName(), owner.activity);
      FileLogger.log(new StringBuilder().append("应用Intent为")
          .append(owner.activity.appIntent == null ? "Intent = null" : owner.activity.appIntent.toString()).toString(), false);
      FileLogger.log("创建拉起被测应用线程", false);
      // appIntent is assigned before either thread starts.
      new Thread(owner.activity.new AftermathInitRunnable()).start();
      FileLogger.log("创建引擎类型检查线程", false);
      new Thread(owner.activity.new EngineTypeCheckRunnable()).start();
    }
    else if (owner.activity.loginType.isWebAuthRequired())
    {
      // The start button is idle again before WebAuthActivity is started.
      owner.activity.testIdleHandler.sendEmptyMessage(0);
      Intent localIntent = new Intent(owner.activity, WebAuthActivity.class);
      owner.activity.startActivity(localIntent);
    }
  }
}

/*
 * Restores an abnormally ended test when the user confirms the restore dialog. It ends the monitor
 * test, reads auditlog_generic as one JSON object, and compares user_name with the current uin. If
 * the user matches, the recorded package is still installed and a monitor cache exists, it fills a
 * GameEngineInfo and the cached AppInfo from the JSON and the installed package, stores them in
 * WTApplication and opens AftermathActivity in a new task. Every other outcome deletes
 * auditlog_generic, except a failed read or a JSON error, which are only logged.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.PackageMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RestoreConfirmListener
  implements View.OnClickListener
{
  final RestoreDataHandler2 owner;

  RestoreConfirmListener(RestoreDataHandler2 paramRestoreDataHandler2)
  {
    owner = paramRestoreDataHandler2;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    String auditJson = null;
    try
    {
      FileLogger.log("开始数据恢复", false);
      // endTest runs before the file is read, even when the read then fails.
      MonitorClient.endTest();
      FileInputStream localFileInputStream = WTApplication.getContext().openFileInput("auditlog_generic");
      InputStreamReader localInputStreamReader = new InputStreamReader(localFileInputStream, "UTF-8");
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      StringBuilder localStringBuilder = new StringBuilder();
      for (;;)
      {
        // readLine strips line terminators, so a JSON object spread over several lines is joined
        // into one string.
        String line = localBufferedReader.readLine();
        if (line == null) {
          break;
        }
        localStringBuilder.append(line);
      }
      if (localBufferedReader != null) {
        localBufferedReader.close();
      }
      if (localInputStreamReader != null) {
        localInputStreamReader.close();
      }
      // auditJson is assigned only after the whole file is read, so any exception above leaves it
      // null.
      auditJson = localStringBuilder.toString();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      FileLogger.log("Exception 数据恢复时读取auditlog_generic " + localException.getMessage(), true);
    }
    FileLogger.log("从auditlog_generic中读取的测试信息为 " + auditJson, false);
    // A null auditJson means the read failed. The file is then left in place and nothing else happens.
    if (auditJson != null)
    {
      try
      {
        // Each get call throws JSONException when its key is missing or has the wrong type, which
        // ends the restore at the catch below. user_type, app_version, app_size and game_pid are
        // read only for that check, and their values are discarded.
        JSONObject localJSONObject = new JSONObject(auditJson);
        localJSONObject.getString("user_type");
        String userName = localJSONObject.getString("user_name");
        String gameName = localJSONObject.getString("game_name");
        int testType = localJSONObject.getInt("type_test");
        long beginTime = localJSONObject.getLong("time_begin");
        String phoneGameName = localJSONObject.getString("gname_phone");
        localJSONObject.getString("app_version");
        localJSONObject.getInt("app_size");
        localJSONObject.getInt("game_pid");
        long localTime = localJSONObject.getLong("local_time");
        String snapshotsEntry = localJSONObject.getString("snapshots_entry");
        String storedPackageName = localJSONObject.getString("package_name");
        int groupId = localJSONObject.getInt("group_id");
        String groupName = localJSONObject.getString("group_name");
        boolean apmSdk = localJSONObject.getBoolean("is_apm_sdk");
        // The label item is restored from group_id and group_name before the user check, so it is
        // set even when the record is then deleted.
        LabelItem localLabelItem = new LabelItem(groupId, groupName);
        ((WTApplication)WTApplication.getInstance()).setAltRunnerInfo(localLabelItem);
        // Only a record written for the current uin is restored; another user's record is deleted
        // in the else branch.
        if (((WTApplication)WTApplication.getContext()).getUin().equals(userName))
        {
          // The mapping is: package name from game_name, app name from gname_phone, data dir from
          // the device model, version from type_test, last used from local_time, flags from
          // group_id, version name from group_name, and hidden from is_apm_sdk.
          GameEngineInfo localGameEngineInfo = new GameEngineInfo();
          localGameEngineInfo.setPackageName(gameName);
          localGameEngineInfo.setAppName(phoneGameName);
          localGameEngineInfo.setStartTime(beginTime);
          localGameEngineInfo.setLaunchable(false);
          localGameEngineInfo.setDataDir(Build.MODEL);
          localGameEngineInfo.setVersion(testType);
          localGameEngineInfo.setLastUsed(localTime);
          localGameEngineInfo.setFlags(groupId);
          localGameEngineInfo.setVersionName(groupName);
          localGameEngineInfo.setHidden(apmSdk);
          ((WTApplication)WTApplication.getContext()).setApmSdkEnabled(apmSdk);
          ((WTApplication)WTApplication.getContext()).setTestType(testType);
          // An empty snapshots_entry is stored as a null icon path.
          if ((snapshotsEntry != null) && (!snapshotsEntry.equals(""))) {
            localGameEngineInfo.setIconPath(snapshotsEntry);
          } else {
            localGameEngineInfo.setIconPath(null);
          }
          ((WTApplication)WTApplication.getContext()).setSelectedEntry(localGameEngineInfo);
          PackageManager localPackageManager = WTApplication.getInstance().getPackageManager();
          // Flag 0 asks for basic info on every installed package the app can see.
          List<PackageInfo> localList = localPackageManager.getInstalledPackages(0);
          // Whether the record names a tool process is decided from the stored name; toPackage
          // gives the installed package name that is searched for below.
          boolean toolProcess = PackageMapper.isToolProcess(storedPackageName);
          String packageName = PackageMapper.toPackage(storedPackageName);
          // keeps the last installed package whose name matches
          PackageInfo localPackageInfo = null;
          for (PackageInfo localInstalled : localList)
          {
            if (packageName.equals(localInstalled.applicationInfo.packageName)) {
              localPackageInfo = localInstalled;
            }
          }
          // A package that is no longer installed ends the restore and deletes the record.
          if (localPackageInfo == null)
          {
            FileLogger.log("数据恢复获取的应用包为null", false);
            File localFile = WTApplication.getContext().getFileStreamPath("auditlog_generic");
            if (localFile.exists()) {
              localFile.delete();
            }
          }
          else
          {
            AppInfo localAppInfo = ((WTApplication)WTApplication.getContext()).getMonitorCache();
            // Without a monitor cache there is nothing to fill, so the record is deleted.
            if (localAppInfo == null)
            {
              File localFile = WTApplication.getContext().getFileStreamPath("auditlog_generic");
              if (localFile.exists()) {
                localFile.delete();
              }
            }
            else
            {
              localAppInfo.setIcon(localPackageInfo.applicationInfo.loadIcon(localPackageManager));
              // For tool processes, the extension name becomes the label and the tool process the
              // package name, as the app list stores them. Otherwise the installed app's label and
              // package name are used.
              if (toolProcess)
              {
                localAppInfo.setLabel(PackageMapper.toExtensionName(packageName));
                localAppInfo.setPackageName(PackageMapper.toToolProcess(packageName));
              }
              else
              {
                localAppInfo.setLabel(localPackageInfo.applicationInfo.loadLabel(localPackageManager).toString());
                localAppInfo.setPackageName(localPackageInfo.packageName);
              }
              // The installed versionName goes into path and versionCode into category.
              localAppInfo.setPath(localPackageInfo.versionName);
              localAppInfo.setCategory(localPackageInfo.versionCode);
              localAppInfo.setApplicationInfo(localPackageInfo.applicationInfo);
              ((WTApplication)WTApplication.getContext()).putGameType(gameName, "default");
              FileLogger.log("开始处理测试数据", false);
              // The extras carry a fixed game_type label and an empty monitorfilename.
              Intent localIntent = new Intent(owner.activity, AftermathActivity.class);
              localIntent.putExtra("game_type", "未设置:");
              localIntent.putExtra("monitorfilename", "");
              // On this success path auditlog_generic is not deleted.
              localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // FLAG_ACTIVITY_NEW_TASK is set because the start goes through the activity held by
              // the handler, from a dialog click.
              owner.activity.startActivity(localIntent);
            }
          }
        }
        else
        {
          // The record belongs to another user.
          File localFile = WTApplication.getContext().getFileStreamPath("auditlog_generic");
          if (localFile.exists()) {
            localFile.delete();
          }
        }
      }
      catch (JSONException localJSONException)
      {
        // A JSON error only logs, so auditlog_generic stays in place and the prompt's data remains
        // on disk.
        localJSONException.printStackTrace();
        FileLogger.log("JSONException 数据恢复时读取auditlog_generic内容为JsonObject " + localJSONException.getMessage(), true);
      }
    }
  }
}

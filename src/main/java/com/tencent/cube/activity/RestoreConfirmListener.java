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

/**
 * Confirm button of the restore dialog. It reads the saved record and keeps it only if it belongs
 * to the current user and its app is installed. Then it opens AftermathActivity to process the
 * data.
 */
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
    // Dialogs close first, so they close even if reading fails.
    DialogHelper.dismissAll();
    String str1 = null;
    try
    {
      FileLogger.log("开始数据恢复", false);
      // The monitor test ends before the file is read, so it ends even when the restore fails
      // later.
      MonitorClient.endTest();
      FileInputStream localFileInputStream = WTApplication.getContext().openFileInput("auditlog_generic");
      InputStreamReader localInputStreamReader = new InputStreamReader(localFileInputStream, "UTF-8");
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      StringBuilder localStringBuilder = new StringBuilder();
      for (;;)
      {
        // Lines are joined without their breaks, which JSON parsing does not need.
        String str = localBufferedReader.readLine();
        if (str == null) {
          break;
        }
        localStringBuilder.append(str);
      }
      if (localBufferedReader != null) {
        localBufferedReader.close();
      }
      if (localInputStreamReader != null) {
        localInputStreamReader.close();
      }
      str1 = localStringBuilder.toString();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      FileLogger.log("Exception 数据恢复时读取auditlog_generic " + localException.getMessage(), true);
    }
    FileLogger.log("从auditlog_generic中读取的测试信息为 " + str1, false);
    // A null str1 means the read failed. The file is then left in place and nothing else happens.
    if (str1 != null)
    {
      try
      {
        // Every key is required, including the ones read only to check they exist. A missing key
        // throws JSONException, which stops the restore without deleting the file.
        JSONObject localJSONObject = new JSONObject(str1);
        localJSONObject.getString("user_type");
        String str2 = localJSONObject.getString("user_name");
        String str3 = localJSONObject.getString("game_name");
        int j = localJSONObject.getInt("type_test");
        long l5 = localJSONObject.getLong("time_begin");
        String str4 = localJSONObject.getString("gname_phone");
        localJSONObject.getString("app_version");
        localJSONObject.getInt("app_size");
        localJSONObject.getInt("game_pid");
        long l6 = localJSONObject.getLong("local_time");
        String str5 = localJSONObject.getString("snapshots_entry");
        String str6 = localJSONObject.getString("package_name");
        int i = localJSONObject.getInt("group_id");
        String str7 = localJSONObject.getString("group_name");
        boolean bool = localJSONObject.getBoolean("is_apm_sdk");
        LabelItem localLabelItem = new LabelItem(i, str7);
        ((WTApplication)WTApplication.getInstance()).setAltRunnerInfo(localLabelItem);
        // A record saved under a different uin is discarded by deleting the file.
        if (((WTApplication)WTApplication.getContext()).getUin().equals(str2))
        {
          GameEngineInfo localGameEngineInfo = new GameEngineInfo();
          localGameEngineInfo.setPackageName(str3);
          localGameEngineInfo.setAppName(str4);
          localGameEngineInfo.setStartTime(l5);
          localGameEngineInfo.setLaunchable(false);
          localGameEngineInfo.setDataDir(Build.MODEL);
          localGameEngineInfo.setVersion(j);
          localGameEngineInfo.setLastUsed(l6);
          localGameEngineInfo.setFlags(i);
          localGameEngineInfo.setVersionName(str7);
          localGameEngineInfo.setHidden(bool);
          ((WTApplication)WTApplication.getContext()).setApmSdkEnabled(bool);
          ((WTApplication)WTApplication.getContext()).setTestType(j);
          // An empty or absent snapshots_entry becomes a null icon path.
          if ((str5 != null) && (!str5.equals(""))) {
            localGameEngineInfo.setIconPath(str5);
          } else {
            localGameEngineInfo.setIconPath(null);
          }
          ((WTApplication)WTApplication.getContext()).setSelectedEntry(localGameEngineInfo);
          PackageManager localPackageManager = WTApplication.getInstance().getPackageManager();
          List<PackageInfo> localList = localPackageManager.getInstalledPackages(0);
          // The tool-process check uses the stored name before it is mapped to a package.
          boolean bool2 = PackageMapper.isToolProcess(str6);
          String str8 = PackageMapper.toPackage(str6);
          // keeps the last installed package whose name matches
          PackageInfo localPackageInfo = null;
          for (PackageInfo localInstalled : localList)
          {
            if (str8.equals(localInstalled.applicationInfo.packageName)) {
              localPackageInfo = localInstalled;
            }
          }
          // If the package is no longer installed, the record is dropped.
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
            // Without an AppInfo to fill, the record is dropped too.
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
              if (bool2)
              {
                localAppInfo.setLabel(PackageMapper.toExtensionName(str8));
                localAppInfo.setPackageName(PackageMapper.toToolProcess(str8));
              }
              else
              {
                localAppInfo.setLabel(localPackageInfo.applicationInfo.loadLabel(localPackageManager).toString());
                localAppInfo.setPackageName(localPackageInfo.packageName);
              }
              localAppInfo.setPath(localPackageInfo.versionName);
              localAppInfo.setCategory(localPackageInfo.versionCode);
              localAppInfo.setApplicationInfo(localPackageInfo.applicationInfo);
              ((WTApplication)WTApplication.getContext()).putGameType(str3, "default");
              FileLogger.log("开始处理测试数据", false);
              Intent localIntent = new Intent(owner.activity, AftermathActivity.class);
              localIntent.putExtra("game_type", "未设置:");
              localIntent.putExtra("monitorfilename", "");
              // On this success path auditlog_generic is not deleted.
              localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              owner.activity.startActivity(localIntent);
            }
          }
        }
        else
        {
          File localFile = WTApplication.getContext().getFileStreamPath("auditlog_generic");
          if (localFile.exists()) {
            localFile.delete();
          }
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        // A malformed record is only logged and stays on disk.
        FileLogger.log("JSONException 数据恢复时读取auditlog_generic内容为JsonObject " + localJSONException.getMessage(), true);
      }
    }
  }
}

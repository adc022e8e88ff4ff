/*
 * Handles the message UploadTask sends when an attempt ends and turns the uploader's outcome into
 * UI. On success, the save button becomes a back-to-home button, the local data file is deleted
 * and the report is marked uploaded. On failure, a toast explains why, the error is reported and
 * the button offers retry. The uploading flag is cleared in every case.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.util.ErrorReporter;
import com.tencent.cube.util.WetestUploader;

import java.io.File;

class UploadResultHandler2
  extends Handler
{
  final TestResultsActivity activity;

  UploadResultHandler2(TestResultsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    if (this.activity.uploadDialog != null) {
      this.activity.uploadDialog.dismiss();
    }
    // A null uploader skips all result UI; only the dialog closes and the flag clears.
    if (this.activity.uploader != null)
    {
      if (this.activity.uploader.isSuccess())
      {
        FileLogger.log("文件上传成功", false);
        Toast.makeText(WTApplication.getAppContextHolder(), "文件上传成功", 0).show();
        this.activity.saveButton.setText("返回首页");
        this.activity.saveButton.setEnabled(true);
        this.activity.saveButton.setOnClickListener(new BackToHomeClickListener(this));
        this.activity.sizeView.setText("上传成功");
        // Builds the same path UploadTask uses for manual uploads: data root, /unitycube/, uin,
        // /monitordata/, file name.
        StringBuffer pathBuffer = new StringBuffer();
        pathBuffer.append(WTApplication.getDataRoot() + "/unitycube/");
        pathBuffer.append(((WTApplication)this.activity.getApplication()).getUin());
        pathBuffer.append("/monitordata/").append(this.activity.testReport.getDataFileName());
        File dataFile = new File(pathBuffer.toString());
        if (dataFile.exists()) {
          dataFile.delete();
        }
        this.activity.testReport.setUploaded(true);
        ((WTApplication)this.activity.getApplication()).saveMonitorLog();
      }
      else
      {
        if ("UploadInterrupt".equals(this.activity.uploader.getStatus()))
        {
          Toast.makeText(WTApplication.getAppContextHolder(), "正在中断上一次请求，请稍后再试", 0).show();
        }
        else if (String.valueOf(WetestUploader.getLastResponse()).contains("unAuth User"))
        {
          // A last response containing unAuth User sends the user to LoadingActivity and closes
          // this screen.
          FileLogger.log("出现unAuth User情况", true);
          Toast.makeText(WTApplication.getAppContextHolder(), "登录已失效\n重新登录后可在日志内重新上传报告", 1).show();
          Intent intent = new Intent(this.activity, LoadingActivity.class);
          this.activity.startActivity(intent);
          this.activity.finish();
        }
        else
        {
          FileLogger.log("文件上传失败", true);
          StringBuilder text = new StringBuilder();
          text.append("上传失败-");
          text.append(WetestUploader.getLastResponse());
          Toast.makeText(WTApplication.getAppContextHolder(), text.toString(), 1).show();
        }
        // All three failure branches report FAIL_TO_UPLOAD, the interrupt case included, and then
        // enable the button as retry.
        ErrorReporter.reportError(ErrorReporter.ErrorCode.FAIL_TO_UPLOAD, "文件上传失败:" + WetestUploader.getLastResponse());
        this.activity.saveButton.setEnabled(true);
        this.activity.saveButton.setText("重试");
        this.activity.sizeView.setText("上传失败");
      }
    }
    this.activity.uploading = false;
    super.handleMessage(message);
  }
}

/*
 * Runs one upload attempt for the activity's report. It picks the file path, honours a pending
 * interrupt and stores the uploader result on the activity. Whatever happens, it ends by clearing
 * uploading and messaging UploadResultHandler2.
 */
package com.tencent.cube.activity;

import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.NamedToggle;
import com.tencent.cube.util.WetestUploader;

import java.io.File;

class UploadTask
  implements Runnable
{
  final TestResultsActivity activity;

  UploadTask(TestResultsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.uploading = true;
    try
    {
      String uploadPath;
      // Manual uploads read from the user's monitordata folder; auto-uploaded reports use the
      // report's stored path.
      if (!this.activity.autoUploaded)
      {
        uploadPath = new StringBuffer().append(WTApplication.getDataRoot() + "/unitycube/")
          .append(((WTApplication)this.activity.getApplication()).getUin()).append("/monitordata/")
          .append(this.activity.testReport.getDataFileName()).toString();
      }
      else
      {
        uploadPath = this.activity.testReport.getDataFilePath();
      }
      FileLogger.log("upload file path=" + uploadPath, false);
      // A missing file uploads nothing and leaves uploader unchanged, possibly null.
      if (new File(uploadPath).exists())
      {
        // A requested interrupt that has already completed is cleared, so this run goes on to
        // upload.
        if ((WetestUploader.isInterruptRequested()) && (WetestUploader.interrupted))
        {
          WetestUploader.setInterruptRequested(false);
          WetestUploader.interrupted = true;
        }
        // A requested interrupt that has not completed blocks the upload, and a wait toast is
        // shown on the UI thread instead.
        if ((WetestUploader.isInterruptRequested()) && (!WetestUploader.interrupted))
        {
          this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(activity, "正在中断上次请求，请稍后", 1).show();
            }
          });
        }
        else if (!this.activity.autoUploaded)
        {
          this.activity.uploader = WetestUploader.uploadFile("http://upload-server.example/reports/Upload", uploadPath, this.activity, this.activity.uploadDialog, this.activity.testReport);
        }
        else if (this.activity.testReport.getReportId() != -1)
        {
          this.activity.uploader = WetestUploader.uploadFileWithMeta("http://upload-server.example/reports/Upload", uploadPath, this.activity, this.activity.uploadDialog, this.activity.testReport);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // An exception becomes a failed result with status Exception, and its message becomes the
      // last response shown by the handler.
      if (this.activity.uploader == null) {
        this.activity.uploader = new NamedToggle();
      }
      this.activity.uploader.setSuccess(false);
      this.activity.uploader.setStatus("Exception");
      WetestUploader.setLastResponse(e.getMessage());
      FileLogger.log("Exception 开始上传报告时出现 " + e.getMessage(), true);
    }
    this.activity.uploading = false;
    Message message = this.activity.uploadResultHandler.obtainMessage();
    this.activity.uploadResultHandler.sendMessage(message);
  }
}

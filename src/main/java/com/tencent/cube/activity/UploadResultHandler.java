/*
 * Ends an upload on the UI thread. It dismisses the progress dialog, sets resultCode to 1002, and
 * then acts on pendingData. On success the record is marked uploaded, its local data is deleted,
 * the button is disabled and the monitor log is saved. A cancelled upload only shows a toast, and
 * an expired login sends the user to LoadingActivity. Any other failure makes the button a retry
 * button and reports FAIL_TO_UPLOAD. When pendingData is null, only the dialog and resultCode
 * change.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.ErrorReporter;
import com.tencent.cube.util.ErrorReporter.ErrorCode;
import com.tencent.cube.util.WetestUploader;
import com.tencent.wefpmonitor.R;

import java.io.File;

class UploadResultHandler extends Handler {
    final LogDetailActivity logDetailActivity;

    UploadResultHandler(LogDetailActivity logdetailactivity) {
        super();
        logDetailActivity = logdetailactivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (logDetailActivity.progressDialog != null)
            logDetailActivity.progressDialog.dismiss();
        // resultCode is set to 1002 on every outcome, even when pendingData is null.
        logDetailActivity.resultCode = 1002;
        if (logDetailActivity.pendingData != null) {
            if (logDetailActivity.pendingData.isSuccess()) {
                logDetailActivity.saveButton.setText("已上传");
                logDetailActivity.uploadStatusText.setText("已上传");
                logDetailActivity.saveButton.setBackgroundResource(R.drawable.ucb_upload_btn_selector);
                logDetailActivity.saveButton.setEnabled(false);
                logDetailActivity.needRefresh = true;
                // The path is built the same way UploadLogTask builds it, so the data that was
                // uploaded is the data deleted here.
                StringBuffer sb = new StringBuffer();
                sb.append(WTApplication.getDataRoot()).append("/unitycube/");
                sb.append(((WTApplication) logDetailActivity.getApplication()).getUin());
                sb.append("/monitordata/").append(logDetailActivity.testRecord.getFileName());
                File file = new File(sb.toString());
                // Deletion is best effort, and its result does not change the steps below.
                if (file.exists())
                    if (file.delete()) {
                    }
                // The next line saves the monitor log, which records this uploaded flag.
                logDetailActivity.testRecord.setUploaded(true);
                ((WTApplication) logDetailActivity.getApplication()).saveMonitorLog();
            } else {
                // "UploadInterrupt" (WetestUploader's answer to a cancel) means the request was
                // cancelled. The button is not re-enabled in this case.
                if ("UploadInterrupt".equals(logDetailActivity.pendingData.getMessage())) {
                    Toast.makeText(logDetailActivity, "正在中断上一次请求，请稍后再试", Toast.LENGTH_LONG).show();
                } else {
                    // The server's last raw response is searched for "unAuth User" to tell an
                    // expired login apart from other failures.
                    if (WetestUploader.getLastResponse().contains("unAuth User")) {
                        Toast.makeText(WTApplication.getAppContextHolder(), "登录已失效\n重新登录后可在日志内重新上传报告", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(logDetailActivity, LoadingActivity.class);
                        logDetailActivity.startActivity(intent);
                        // The detail screen is finished, so after the new login the user starts
                        // again from LoadingActivity.
                        logDetailActivity.finish();
                    } else {
                        Toast.makeText(logDetailActivity, "文件上传失败:" + logDetailActivity.pendingData.getMessage(), Toast.LENGTH_LONG).show();
                        logDetailActivity.saveButton.setEnabled(true);
                        logDetailActivity.saveButton.setText("重试");
                        // The error report carries the raw last response, while the toast shows
                        // pendingData's message.
                        ErrorReporter.reportError(ErrorCode.FAIL_TO_UPLOAD, "文件上传失败:" + WetestUploader.getLastResponse());
                    }

                }
            }
        }

        // super.handleMessage runs last, after all the UI changes.
        super.handleMessage(msg);
    }
}

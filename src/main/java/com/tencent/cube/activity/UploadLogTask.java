/*
 * Uploads one test record's monitor data in the background. The path is built from the data root,
 * the user's uin and the record's file name, and the uploader's answer is stored in pendingData.
 * isRunning is cleared and updateHandler is notified whether or not the upload ran.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.WetestUploader;

import java.io.File;

class UploadLogTask implements Runnable {
    final LogDetailActivity activity;

    UploadLogTask(LogDetailActivity logdetailactivity) {
        activity = logdetailactivity;
    }

    @Override
    public void run() {
        try {
            String fileFolder = WTApplication.getDataRoot() + "/unitycube/" + ((WTApplication) activity.getApplication()).getUin() + "/monitordata/" + activity.testRecord.getFileName();
            // If the path does not exist, the upload is skipped and pendingData and resultCode are
            // left as they were.
            if (new File(fileFolder).exists()) {
                // When an interrupt request and the interrupted flag are both set, the request is
                // cleared before the new upload starts.
                if (WetestUploader.isInterruptRequested() && WetestUploader.interrupted) {
                    WetestUploader.setInterruptRequested(false);
                    WetestUploader.interrupted = true;
                }
                activity.pendingData = WetestUploader.uploadFile("http://upload.example/cube/Upload", fileFolder, activity, activity.progressDialog, activity.testRecord);
                activity.resultCode = 1002;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isRunning is cleared on every path, including after an exception, before the handler is
        // notified.
        activity.isRunning = false;
        Message msg = activity.updateHandler.obtainMessage();
        activity.updateHandler.sendMessage(msg);
    }
}

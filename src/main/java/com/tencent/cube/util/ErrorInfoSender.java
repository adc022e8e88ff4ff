/*
 * Runnable that collects context about a failure and posts it to an error-upload endpoint as a
 * URL-encoded form. It picks the app record for the current test type, reads a local log plus two
 * logs from either the target package's data folder or the app's own data root, then sends
 * package, game, test type, device summary, error code ordinal, app version and the joined text.
 * Every failure, including the network call, is caught and written to the file log, so nothing
 * reaches the thread that started it.
 */
package com.tencent.cube.util;

import android.content.pm.PackageInfo;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

final class ErrorInfoSender implements Runnable {

    final ErrorReporter.ErrorCode errorCode;
    final String message;

    ErrorInfoSender(
        final ErrorReporter.ErrorCode errorCode,
        final String message
    ) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Pauses this background thread for one second before any state or log is read.
            Thread.sleep(1000); // 等待1s
            int testType = ((WTApplication) WTApplication.getAppContextHolder()).getTestType();
            AppInfo appInfo;
            // Test type 4 reads the monitor cache; any other value reads the report cache.
            if (testType == 4) {
                appInfo = ((WTApplication) WTApplication.getAppContextHolder()).getMonitorCache();
            } else {
                appInfo = ((WTApplication) WTApplication.getAppContextHolder()).getReportCache();
            }
            // A null cached record throws here and ends the run through the outer catch.
            String packageName = appInfo.getPackageName();
            String gameName = appInfo.getLabel();
            String packageNameParam = "";
            // A missing name or label is sent as "*", which also becomes the folder part of the
            // log paths below.
            if (packageName == null) {
                packageNameParam = "*";
            } else {
                packageNameParam = packageName;
            }
            String gameNameParam = "";
            if (gameName == null) {
                gameNameParam = "*";
            } else {
                gameNameParam = gameName;
            }
            // 读取cubelog.txt
            String wetestLog = FileUtil.readLines("/sdcard/cubelog.txt", "\n");

            // 读取inject_log.log
            String injectLog;
            // 读取monitor_log.log
            String monitorLog ;
            // In auto-snapshot mode the logs come from the target package's own files folder;
            // otherwise from this app's data root.
            if (((WTApplication) WTApplication.getAppContextHolder()).isAutoSnapshot()) {
                injectLog = FileUtil.readLines("/data/data/" + packageNameParam + "/files/inject_log.log", "\n");
                monitorLog = FileUtil.readLines("/data/data/" + packageNameParam + "/files/monitor_log.log", "\n");
            } else {
                injectLog = FileUtil.readLines(WTApplication.getDataRoot() + "/files/inject_log.log", "\n");
                // 读取monitor_log.log
                monitorLog = FileUtil.readLines(WTApplication.getDataRoot() + "/files/monitor_log.log", "\n");
            }
            if (injectLog != null) {
                // An empty log is replaced by an error line so the upload still shows which file
                // had nothing.
                if (injectLog.equals("")) {
                    injectLog = "[ERROR] /data/data/" + packageNameParam + "/files/inject_log.log is null";
                }
                if (monitorLog.equals("")) {
                    monitorLog = "[ERROR] /data/data/" + packageNameParam + "/files/monitor_log.log is null";
                }
            }

            PackageInfo wetestPackageInfo = AppManager.getPackageInfo("com.tencent.wefpmonitor");
            UUID.randomUUID().toString();
            String url = "http://errors.example/cube/Upload/uploadErrorRecord";
            FileLogger.log("建立网络连接" + url, false);
            URL realUrl = null;
            realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            // set to POST
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The body is form-encoded and the upload cookie from LoginManager is sent with the
            // request.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
            conn.connect();
            // errorCode is sent as its ordinal, e.g. FAIL_TO_INJECT as 3; a null log read joins in
            // as the text "null".
            String paramStr = "packageName=" + URLEncoder.encode(packageNameParam, "UTF-8") + "&gameName=" + URLEncoder.encode(gameNameParam, "UTF-8") + "&testType=" + String.valueOf(testType)
                + "&mobileInfo=" + URLEncoder.encode(DeviceInfo.getDeviceSummary(WTApplication.getAppContext()), "UTF-8") + "&errorCode=" + String.valueOf(errorCode.ordinal())
                + "&wetestVersion=" + URLEncoder.encode(wetestPackageInfo == null || wetestPackageInfo.versionName == null ? " " : wetestPackageInfo.versionName, "UTF-8") + "&errorInfo="
                + URLEncoder.encode(message + wetestLog + "\n" + injectLog + "\n" + monitorLog, "UTF-8");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // URLEncoder output is ASCII.
            out.writeBytes(paramStr);
            out.flush();
            out.close();
            // Reading the response code waits for the server's reply; only a non-200 code is
            // logged, and both branches disconnect.
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                FileLogger.log("sendBugInfoToServer HttpURLConnection的返回码不等于HTTP_OK responsecode=" + responseCode, true);
                conn.disconnect();
            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.log("Exception in sendBugInfoToServer Msg=" + e.getMessage(), true);
        }
    }
}

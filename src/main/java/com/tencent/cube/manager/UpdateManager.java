/*
 * Checks a remote text file for a newer build and drives the update from prompt to download.
 * checkOnlineVersion downloads and parses the file once into instance fields and classifies the
 * result; UpdateHandler shows dialogs by the same rules. startUpdate picks a path by network state
 * and restarts UpdateService. startDownload posts the progress notification and runs
 * ApkDownloadTask. The static apkFile and versionFile, and the notificationManager field, are
 * shared with those classes.
 */
package com.tencent.cube.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.wetest.service.UpdateService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class UpdateManager {
    private static UpdateManager instance = new UpdateManager();
    /**
     * Set by ApkDownloadTask to the downloaded package, or to null after a failed download;
     * installApk reads it.
     */
    static File apkFile;
    /**
     * Temp copy of the version file written by checkOnlineVersion; that method and UpdateHandler
     * both delete it.
     */
    static File versionFile;
    /**
     * With onlineVersion at "0" and minVersion empty, this marks nothing fetched yet;
     * checkOnlineVersion downloads only while all three hold these defaults.
     */
    private String updateContent = "";
    private String onlineVersion = "0";
    private String apkUrl = "";

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    String minVersion = "";
    /**
     * Held while updateContent is rebuilt line by line in checkOnlineVersion; the catch there
     * releases it if an exception leaves it held.
     */
    private ReentrantLock contentLock = new ReentrantLock();

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private Handler handler;
    NotificationManager notificationManager;

    public UpdateManager() {
        // Bound to the main looper, so its messages are handled on the UI thread.
        handler = new UpdateHandler(this, Looper.getMainLooper());
    }

    /**
     * Static yes/no check that needs Wi-Fi. It reads the third line of the version file as the
     * latest code and returns true when that beats both the installed code and the skip version.
     * The minimum version is not considered. Any failure or non-200 status returns false.
     */
    public static boolean isNewVersionAvailable(Context context) {
        if (NetworkUtil.isNetworkConnected(context) && NetworkUtil.isWifiConnected(context)) {
            try {
                // The query appends the current time in seconds, so each request URL differs.
                URL url = new URL("http://cdn.updates.example/com/c/apkAssistantVersion.txt?time="
                        + new Date().getTime() / 1000);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 60000);
                conn.setReadTimeout(10 * 60000);
                int fileSize = conn.getContentLength();
                if (conn.getResponseCode() == 404)
                    return false;
                else if (conn.getResponseCode() != 200) {
                    return false;
                }
                InputStream is = conn.getInputStream();
                int progress = 0;
                File tempFile = null;
                OutputStream os = null;
                BufferedReader br = null;
                String buffer1;
                try {
                    // The temp file is deleted in the finally, whether parsing succeeds or not.
                    tempFile = File.createTempFile("apkVersiontemp", ".txt");
                    os = new FileOutputStream(tempFile, false);
                    byte buffer[] = new byte[1024];
                    int count;
                    int bytesRead = 0;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                        bytesRead += count;
                        int newProgress = bytesRead * 100 / fileSize;
                        if (progress != 0 && newProgress - 1 < progress) {
                            continue;
                        }
                        progress++;
                    }
                    os.close();
                    br = new BufferedReader(new FileReader(tempFile));

                    // The third line holds the latest version code
                    buffer1 = br.readLine();
                    buffer1 = br.readLine();
                    // A file shorter than three lines makes readLine return null here, which
                    // throws and ends in the catch with false.
                    buffer1 = br.readLine().trim();
                } finally {
                    conn.disconnect();
                    if (os != null)
                        os.close();
                    if (br != null)
                        br.close();
                    if (tempFile != null)
                        tempFile.delete();
                    is.close();
                }
                WTApplication app = (WTApplication) WTApplication.getApplicationInstance();
                int skipVersion = app.getPreferences().getInt("ver_skip", 0);
                int newCode = Integer.parseInt(buffer1);
                int versionCode = context.getPackageManager().getPackageInfo("com.tencent.wefpmonitor", 0).versionCode;
                if (newCode > versionCode && newCode > skipVersion) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                WeTestLogger.error("CheckSdkVersionException:" + e.toString());
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when a newer version can be installed normally, or 2 when the installed code is
     * below the minimum, which also marks the app expired. It returns 0 when nothing newer is
     * worth offering, -1 for a status other than 200 or 404, and -2 for any exception, a 404
     * included. The file is fetched only while the fields hold their defaults; later calls reuse
     * the parsed values.
     */
    public int checkOnlineVersion(String url) {
        int flag = 0;
        Context context = WTApplication.getContext();
        try {
            if (this.onlineVersion.equals("0") && this.updateContent.equals("") && this.minVersion.equals("")) {
                URL apkUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                conn.setConnectTimeout(10 * 60000);
                conn.setReadTimeout(10 * 60000);
                int fileSize = conn.getContentLength();

                if (conn.getResponseCode() == 404) {
                    conn.disconnect();
                    throw new Exception("fail!" + url);
                } else if (conn.getResponseCode() != 200) {
                    conn.disconnect();
                    return -1;
                }
                InputStream is = conn.getInputStream();
                int progress = 0;
                OutputStream os = null;
                try {
                    versionFile = File.createTempFile("apkVersion", ".txt");
                    os = new FileOutputStream(versionFile, false);
                    byte buffer[] = new byte[1024];
                    int count;
                    int bytesRead = 0;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                        bytesRead += count;
                        int newProgress = bytesRead * 100 / fileSize;
                        if (progress != 0 && newProgress - 1 < progress) {
                            continue;
                        }
                        progress++;
                    }
                } finally {
                    conn.disconnect();
                    if (os != null)
                        os.close();
                    is.close();
                }

                BufferedReader br = new BufferedReader(new FileReader(versionFile));

                // Line 1: the installer's address, line 3: latest version code, line 4: minimum
                // supported version code, lines 5-7 are skipped, the rest is the update description
                String buffer1 = br.readLine();
                if (buffer1 != null)
                    this.apkUrl = buffer1.trim();
                // The second line is read and discarded.
                buffer1 = br.readLine();
                buffer1 = br.readLine();
                // Missing lines leave the defaults in place; a missing third line keeps
                // onlineVersion at "0".
                if (buffer1 != null)
                    this.onlineVersion = buffer1.trim();
                buffer1 = br.readLine();
                if (buffer1 != null)
                    this.minVersion = buffer1.trim();
                br.readLine();
                br.readLine();
                br.readLine();
                this.contentLock.lock();
                this.updateContent = "";

                // Each remaining line is appended with a trailing newline, so lines "a" and "b"
                // give "a\nb\n".
                while ((buffer1 = br.readLine()) != null) {
                    this.updateContent = (this.updateContent + buffer1 + "\n");
                }
                this.contentLock.unlock();
                br.close();
            }
            if (versionFile.exists()) {
                versionFile.delete();
            }

            WTApplication app = (WTApplication) WTApplication.getApplicationInstance();
            int skipVersion = app.getPreferences().getInt("ver_skip", 0);

            int versionCode = context.getPackageManager().getPackageInfo("com.tencent.wefpmonitor", 0).versionCode;
            // A non-numeric online version throws NumberFormatException, which yields -2.
            int newCode = Integer.parseInt(this.onlineVersion);
            int minCode = 423;
            if (!this.minVersion.equals("")) {
                if (isNumeric(this.minVersion))
                    minCode = Integer.parseInt(this.minVersion);
            }
            // Example with skip 0 and minimum 423: installed 430 and online 440 give 1. Installed
            // 420 gives 2. Online 430, or a skip value of 440, gives 0.
            if (newCode > versionCode && newCode > skipVersion) {
                if (versionCode >= minCode) {
                    flag = 1;
                } else {
                    WTApplication appAll = ((WTApplication) WTApplication.getContext());
                    appAll.setVersionExpired(true);
                    flag = 2;
                }
            } else {
                flag = 0;
            }
        } catch (Exception e) {
            if (this.contentLock.isLocked()) {
                this.contentLock.unlock();
            }
            flag = -2;
            WeTestLogger.error("CheckSdkVersionException:" + e.toString());
            e.printStackTrace();
            FileLogger.log("Exception in getOnlineVersion Msg=" + e.getMessage(), true);
        }
        return flag;
    }

    /**
     * Matches an optional sign followed by a run of digits: "430" and "-5" pass, while "4.3" and
     * "4a" fail.
     */
    static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

        return pattern.matcher(str).matches();
    }

    /**
     * Starts the download only on Wi-Fi. Without any network it offers a retry that
     * WifiCheckListener handles. On a non-Wi-Fi network it suggests Wi-Fi and lets
     * MobileContinueListener go ahead anyway.
     */
    public void startUpdate() {
        Context context = WTApplication.getContext();
        DialogHelper.dismissCurrent();
        if (NetworkUtil.isNetworkConnected(WTApplication.getContext())
                && NetworkUtil.isWifiConnected(WTApplication.getContext())) {
            WTApplication app = ((WTApplication) WTApplication.getCurrentContext());
            app.onUpdateStart();
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(WTApplication.getCurrentContext(), "已开始在后台下载安装包", 1).show();
            Intent intent = new Intent(context, UpdateService.class);
            // Stopping first ends any running instance, so the start below begins the service
            // afresh.
            context.stopService(intent);
            Intent intent1 = new Intent(context, UpdateService.class);
            context.startService(intent1);
        } else if (!NetworkUtil.isNetworkConnected(WTApplication.getContext())) {
            DialogHelper.showOptionDialog(context, context.getResources().getString(R.string.confirm),
                    context.getResources().getString(R.string.net_not_work), true, true, context.getResources()
                            .getString(R.string.app_cancel), null, context.getResources().getString(R.string.retry),
                    new WifiCheckListener(this, context), false, false);
        } else {
            DialogHelper.showOptionDialog(context, context.getResources().getString(R.string.suggest),
                    context.getResources().getString(R.string.wifi_suggest), true, true, context.getResources()
                            .getString(R.string.app_cancel), null, context.getResources()
                            .getString(R.string.continue_upate), new MobileContinueListener(this, context), false,
                    false);
        }
    }

    /**
     * The caller's context only builds notifications; the context from WTApplication handles
     * resources, the output file and the installer launch.
     */
    @SuppressLint("NewApi")
    public void startDownload(Context context, String url) {
        Context activityContext = WTApplication.getContext();
        // notificationManager is assigned only inside createNotification, and ApkDownloadTask uses
        // it only under the same API 16 check, so both checks must stay in step.
        if (Build.VERSION.SDK_INT >= 16) {
            WeTestLogger.info("handle createNotification");
            createNotification(activityContext, null);
        } else {
            WeTestLogger.info("handle createNotification < 16");
        }

        ApkDownloadTask task = new ApkDownloadTask(this, activityContext, context);
        task.execute(new String[] { url });
    }

    /**
     * Posts the initial notification at progress 0 under id 8, which the download task later
     * replaces. startDownload passes a null intent, so no tap action is set.
     */
    @SuppressLint("NewApi")
    private void createNotification(Context context, Intent intent) {
        Context appContext = WTApplication.getContext();
        WeTestLogger.info("createNotification notify logo");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                .setSmallIcon(R.mipmap.notify_logo)
                .setContentTitle(appContext.getResources().getString(R.string.apk_download))
                .setContentText(appContext.getResources().getString(R.string.ready_to_download))
                .setProgress(100, 0, false);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        Notification n = builder.build();

        notificationManager.notify(8, n);
    }
}

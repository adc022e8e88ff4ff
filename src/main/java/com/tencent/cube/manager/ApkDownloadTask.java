/*
 * Downloads an installer package on a worker thread, then hands it to the system installer.
 * execute passes the URL to doInBackground, which streams the body into the app's files directory
 * and updates notification 8 with progress. It records the result in the shared static
 * UpdateManager.apkFile. onPostExecute then runs on the UI thread and installs from that field, so
 * a failed download, which sets the field to null, makes the install step do nothing.
 */
package com.tencent.cube.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.tencent.cube.activity.LoadingActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    final Context context;
    final Context notificationContext;
    final UpdateManager manager;

    ApkDownloadTask(UpdateManager manager, Context context, Context notificationContext) {
        this.manager = manager;
        this.context = context;
        this.notificationContext = notificationContext;
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String result) {
        installApk(result);
    }

    /**
     * Only params[0] is read. The value returned is filePath, which stays null; the install step
     * goes by UpdateManager.apkFile instead.
     */
    protected String downloadFile(String... params) {
        int progress = 0, count = 0, newProgress = 0;
        String filePath = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL apkUrl = new URL(params[0]);
            conn = (HttpURLConnection) apkUrl.openConnection();
            // 10 × 60000 ms gives ten minutes both for connecting and for each read.
            conn.setConnectTimeout(10 * 60000);
            conn.setReadTimeout(10 * 60000);
            // Read before the response code; it is -1 when the server sends no length, which the
            // progress step treats as unknown.
            int fileSize = conn.getContentLength();

            // Any status other than 200 jumps to the catch, so apkFile ends up null and nothing is
            // installed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("fail!");

            is = conn.getInputStream();
            String path = WTApplication.getContext().getFilesDir().getPath();
            // Replaces any earlier copy. The stream below opens a file of the same name through
            // context, so both must resolve to the same files directory.
            UpdateManager.apkFile = new File(path + "/WetestUPAForAndroid.apk");
            if (UpdateManager.apkFile.exists()) {
                UpdateManager.apkFile.delete();
            }
            UpdateManager.apkFile.createNewFile();
            // Before Android 7 the installer reads the file itself, so it must be readable.
            os = context.openFileOutput("WetestUPAForAndroid.apk",
                    Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
            byte buffer[] = new byte[1024];

            int bytesRead = 0;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                bytesRead += count;
                // The long cast keeps bytesRead * 100 from overflowing int past about 21.4 MB;
                // with an unknown size newProgress stays 0.
                newProgress = fileSize > 0 ? (int) ((long) bytesRead * 100 / fileSize) : 0;
                // progress rises by at most one per chunk and only while it trails newProgress,
                // which throttles notifications. Example: with a size of 10000 and 1024-byte
                // chunks, chunk 1 gives newProgress 10 and progress 1, and chunk 2 gives 20 and
                // progress 2. With the size unknown, progress sticks at 1 after the first chunk.
                if (progress != 0 && (newProgress - 1) < progress) {
                    continue;
                }
                progress++;

                // Notification.Builder.build needs API 16, and UpdateManager sets
                // notificationManager only under the same check.
                if (Build.VERSION.SDK_INT >= 16) {
                    android.app.Notification.Builder builder = new android.app.Notification.Builder(notificationContext)
                            .setSmallIcon(R.mipmap.notify_logo)
                            .setContentText(
                                    context.getResources().getString(R.string.downloading) + "(" + progress + "%)...")
                            .setProgress(100, progress, false);
                    Notification n = builder.build();
                    // Id 8 is shared with the start and success notifications, so each call
                    // replaces the same entry.
                    manager.notificationManager.notify(8, n);
                }
            }
            conn.disconnect();
            is.close();
            os.close();
        } catch (Exception e) {
            WeTestLogger.error("updateVersionException:" + e.toString());
            e.printStackTrace();
            UpdateManager.apkFile = null;
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
        return filePath;
    }

    /**
     * The argument is not used; the shared apkFile decides whether to install and what to install.
     * Any exception, such as a FileProvider setup that does not cover the file, is only logged.
     */
    protected void installApk(String filePath) {
        try {
            if (UpdateManager.apkFile != null) {
                // From Android 7 a file: URI may not leave the app; the installer gets read access
                // to the file through the app's FileProvider instead.
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context,
                        "com.tencent.wefpmonitor.fileprovider", UpdateManager.apkFile)
                        : Uri.fromFile(UpdateManager.apkFile);

                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work from a non-Activity context, and the read grant
                // lets the installer open the content URI.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(uri, "application/vnd.android.package-archive");

                if (Build.VERSION.SDK_INT >= 16) {
                    android.app.Notification.Builder builder = new android.app.Notification.Builder(notificationContext)
                            .setSmallIcon(R.mipmap.notify_logo)
                            .setContentTitle(context.getResources().getString(R.string.download_success))
                            .setContentText(context.getResources().getString(R.string.download_success))
                            .setProgress(100, 100, false);

                    Intent fakeIntent = new Intent(context, LoadingActivity.class);
                    fakeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tapping the success notification opens LoadingActivity; FLAG_CANCEL_CURRENT
                    // replaces any earlier pending intent with request code 1.
                    builder.setContentIntent(PendingIntent.getActivity(notificationContext, 1, fakeIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT));

                    Notification n = builder.build();
                    manager.notificationManager.notify(8, n);
                } else {
                    Intent intent = new Intent(context, LoadingActivity.class);
                }
                context.startActivity(i);
            }
        } catch (Exception e) {
            WeTestLogger.error("onPostExecute Exception : " + e.toString());
        }
    }

}

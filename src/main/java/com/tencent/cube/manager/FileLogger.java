/*
 * Writes timestamped log lines both to the Android log and to a text file on external storage. One
 * static output stream is shared: resetLogFile recreates the file empty. Each log call hands its
 * line to a new thread, which opens the file in append mode if needed and writes under the
 * FileLogger class lock, the same monitor the synchronized resetLogFile uses.
 */
package com.tencent.cube.manager;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private static String logTag = "cubelog";
    private static FileOutputStream logStream = null;

    public static synchronized void resetLogFile() {
        try {
            if (logStream != null) {
                logStream.close();
                logStream = null;
            }
            String filePath = "/sdcard/cubelog.txt";
            File logFile = new File(filePath);
            if (logFile.exists()) {
                logFile.delete();
            }
            logStream = new FileOutputStream(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line is the "yyyy-MM-dd HH:mm:ss" timestamp, then "[ERROR] " or "[INFO] ", the content
     * and a newline; errors go to Log.e, others to Log.d. The caller returns before the file write
     * happens.
     */
    public static void log(String content, boolean isError) {
        LogWriter logWriter = new LogWriter();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        String logContent;

        if (isError) {
            logContent = (simpleDate.format(currentDate) + "[ERROR] " + content + "\n");
            Log.e(logTag, logContent);
        } else {
            logContent = (simpleDate.format(currentDate) + "[INFO] " + content + "\n");
            Log.d(logTag, logContent);
        }

        logWriter.setContent(logContent);
        Thread logThread = new Thread(logWriter);
        logThread.start();
    }

    private static class LogWriter implements Runnable {
        String content;

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public void run() {
            // Every message has its own thread, so lines reach the file in the order threads win
            // this lock, which need not match call order.
            synchronized (FileLogger.class) {
                try {
                    if (logStream == null) {
                        logStream = new FileOutputStream(new File("/sdcard/cubelog.txt"), true);
                    }
                    logStream.write(content.getBytes());
                    logStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

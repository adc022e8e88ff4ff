/*
 * Appends text to named files in an ITLogin/log folder on external storage and reports file sizes;
 * Logger uses it for its buffered file output. Both methods return a failure value (false or -1)
 * when external storage is not mounted. appendToFile creates the folder when needed and runs
 * folder creation and each write under one static lock.
 */
package com.tencent.itlogin.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class LogFile {
    private static Object lock = new Object();
    /**
     * Resolved once at class load from the external storage path, so a later change of that path
     * is not picked up.
     */
    private static final String logDirectory = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/ITLogin/log").toString();

    private static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static final boolean appendToFile(String logFile, String msg) {
        if (!isStorageMounted()) {
            return false;
        }
        File f = new File(logDirectory);
        try {
            // If the path exists as a plain file, or mkdirs cannot create the folder, the append
            // returns false instead of throwing.
            if (!f.exists()) {
                synchronized (lock) {
                    if (!f.mkdirs()) {
                        return false;
                    }
                }
            } else if (!f.isDirectory()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        PrintWriter out = null;
        FileWriter fw = null;

        try {
            synchronized (lock) {
                // The second argument, true, opens the file in append mode, so each call adds to
                // the end of the file.
                fw = new FileWriter(new StringBuilder(String.valueOf(f.getPath())).append("/").append(logFile).toString(), true);
                out = new PrintWriter(fw);
                out.print(msg);
                out.flush();
                out.close();
                fw.close();
                return true;
            }
        } catch (Exception e) {
            // On a write failure the error is printed and the method falls through to return
            // false. The finally block closes whatever was opened.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public static long getFileSize(String logFile) {
        // A null, empty or blank name gives -1. A missing file or a directory also gives -1, so
        // callers cannot tell these cases apart.
        if (logFile == null || logFile.trim().length() == 0) {
            return -1;
        }
        if (isStorageMounted()) {
            File logFileObj = new File(new StringBuilder(String.valueOf(logDirectory)).append("/").append(logFile).toString());
            if (logFileObj.exists() && logFileObj.isFile()) {
                return logFileObj.length();
            }
        } else {
            return -1;
        }
        return -1;
    }
}

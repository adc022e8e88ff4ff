/*
 * Routes log messages by a static level to Android logcat, to a buffered log file, or to both.
 * print turns the message into text. Level 1 writes to logcat, 2 to the buffer and 3 to both,
 * while 0 (the default) drops everything. setLevel accepts 4, but print produces no output at that
 * level. Buffered lines go to LogFile once the buffer passes 1024 characters or when flushBuffer
 * is called. currentLogFileName starts a new timestamped file once the current one reaches 2 MiB.
 */
package com.tencent.itlogin.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public final class Logger {
    /**
     * The global output switch read by every print call; only setLevel changes it.
     */
    private static byte level = 0;
    /**
     * Starts with a capacity of 1048576 characters, but appendBuffer empties it once its length
     * passes 1024.
     */
    private static StringBuffer buffer = new StringBuffer(1048576);
    private static String currentFileName = null;

    public static void setLevel(byte level) {
        if ((level < 0) || (level > 4)) {
            throw new IllegalArgumentException(
                    "logLevel is undefined!");
        }
        Logger.level = level;
    }

    /**
     * The level parameter shadows the static field: routing uses Logger.level, and the parameter
     * is only written into the file line.
     */
    private static void print(byte level, String owner, Object message) {
        if (Logger.level == 0) {
            return;
        }

        String msg = "";
        if (message instanceof String) {
            msg = message.toString();
        } else if (message instanceof Throwable) {
            Throwable throwable = (Throwable) message;
            if (throwable == null)
                msg = "";
            else {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                msg = sw.toString();
            }
        } else {
            // A message that is neither a String nor a Throwable is logged only by its simple
            // class name, so an Integer 5 logs as "Integer".
            msg = message.getClass().getSimpleName();
        }

        if ((Logger.level == 1) || (Logger.level == 3)) {
            Log.d(owner, msg);
        }
        if ((Logger.level == 2) || (Logger.level == 3)) {
            long tid = Thread.currentThread().getId();
            StringBuffer sb = new StringBuffer(256);
            Calendar now = now();
            // Builds a line of the form "yyyy-MM-dd HH:mm:ss:SSS [ThreadID=n] [LogLevel=3] [tag]
            // message" followed by a newline.
            sb.append(formatDate(now, "-")).append(" ")
                    .append(formatTime(now, true, ":")).append(" [ThreadID=")
                    .append(tid).append("] [LogLevel=").append(level)
                    .append("] [").append(owner).append("]  ").append(msg)
                    .append("\n");
            appendBuffer(sb.toString());
        }
    }

    public static void logInfo(Object msg) {
        print((byte) 3, "ITLogin", msg);
    }

    public static void logInfoWithTag(String tag, Object msg) {
        print((byte) 3, tag, msg);
    }

    public static void appendBuffer(String line) {
        synchronized (buffer) {
            buffer.append(line);
            // Writes and clears the buffer once its length passes 1024, so each file write carries
            // a little over 1 KB. Holding the buffer lock stops concurrent callers from
            // interleaving or losing lines during the write.
            if (buffer.length() > 1024) {
                String targetfileName = currentLogFileName();
                LogFile.appendToFile(targetfileName, buffer.toString());
                buffer.setLength(0);
            }
        }
    }

    /**
     * Writes out whatever remains below the 1024 threshold. Without this call, the tail of the log
     * stays only in memory.
     */
    public static void flushBuffer() {
        synchronized (buffer) {
            if (buffer.length() > 0) {
                String targetfileName = currentLogFileName();
                LogFile.appendToFile(targetfileName, buffer.toString());
                buffer.setLength(0);
            }
        }
    }

    private static Calendar now() {
        long timestamp = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timestamp);
        return now;
    }

    private static String formatDate(Calendar now, String seq) {
        // Calendar fields 2, 5 and 1 are MONTH (zero-based, hence the +1), DAY_OF_MONTH and YEAR.
        // Month and day are zero-padded to two digits.
        int mon = now.get(2) + 1;
        int day = now.get(5);
        StringBuffer sb = new StringBuffer();
        sb.append(now.get(1));
        sb.append(seq);
        if (mon < 10) {
            sb.append(0);
        }
        sb.append(mon);
        sb.append(seq);
        if (day < 10) {
            sb.append(0);
        }
        sb.append(day);
        return sb.toString();
    }

    private static String formatTime(Calendar now, boolean flag, String seq) {
        // Calendar fields 11, 12, 13 and 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. When
        // flag is set, milliseconds are padded to three digits, so 7 becomes 007 and 45 becomes
        // 045.
        int hrs = now.get(11);
        int min = now.get(12);
        int sec = now.get(13);
        int ms = now.get(14);
        StringBuffer sb = new StringBuffer();
        if (hrs < 10) {
            sb.append(0);
        }
        sb.append(hrs);
        sb.append(seq);
        if (min < 10) {
            sb.append(0);
        }
        sb.append(min);
        sb.append(seq);
        if (sec < 10) {
            sb.append(0);
        }
        sb.append(sec);
        if (flag) {
            sb.append(seq);
            if (ms < 10) {
                sb.append("00");
            } else if (ms < 100) {
                sb.append("0");
            }
            sb.append(ms);
        }
        return sb.toString();
    }

    private static String currentLogFileName() {
        // The name rolls over once the current file reaches 2097152 bytes (2 MiB). A missing file
        // reports -1, which is below the limit, so its name is kept and the file is recreated on
        // the next append.
        if ((currentFileName != null)
                && (LogFile.getFileSize(currentFileName) >= 2097152L)) {
            currentFileName = null;
        }
        if (currentFileName == null) {
            Calendar now = now();
            // Names take the form log_yyyy-MM-dd_HH-mm-ss.log, with dashes in the time. Two
            // rollovers within the same second produce the same name, so the output goes on
            // appending to that file.
            currentFileName = (new StringBuilder().append("log_")
                    .append(formatDate(now, "-")).append("_")
                    .append(formatTime(now, false, "-")).append(".log"))
                    .toString();
        }
        return currentFileName;
    }
}

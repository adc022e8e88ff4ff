package com.tencent.wetest.common.log;

import android.util.Log;

/**
 * The app's log: every line goes to logcat under one tag, at its level.
 */
public class WeTestLogger {
    private static final String TAG = "WeTest";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    /** A line worth keeping in the record of a session (test and device ids). */
    public static void record(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}

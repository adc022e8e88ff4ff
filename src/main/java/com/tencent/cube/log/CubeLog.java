/*
 * Static helpers that write messages to the Android log at error, info or debug level, all under
 * one tag.
 */
package com.tencent.cube.log;

import android.util.Log;

/** Log lines of the Cube test parts. */
public class CubeLog {
    private static final String TAG = "Cube";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}

package com.tencent.tqm.bugreport;

import android.util.Log;

import com.tencent.tqm.bugreport.logging.LogManager;

/**
 * The game's own log: printed to logcat and kept in the user log file (tqm_app_log.txt) that goes
 * with a crash report. Lines are written like logcat's threadtime format: "level tag: message".
 */
public class TqmLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		LogManager.writeLog("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		LogManager.writeLog("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		LogManager.writeLog("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		LogManager.writeLog("E", tag, msg);
	}
}

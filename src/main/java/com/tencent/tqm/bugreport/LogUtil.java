/*
 * Wraps android.util.Log under the tag "BugReport". Debug and info lines print only when
 * mEnableDebugLog is set, while warnings and errors always print.
 */
package com.tencent.tqm.bugreport;

import android.util.Log;

public class LogUtil {
	public static final String LOG_TAG = "BugReport";
	public static boolean mEnableDebugLog = false;
	public static void d(String msg)
	{
		if (mEnableDebugLog) {
			Log.d(LOG_TAG, msg);
		}
	}
	public static void w(String msg)
	{
		Log.w(LOG_TAG, msg);
	}
	public  static void i(String msg)
	{
		if (mEnableDebugLog) {
			Log.i(LOG_TAG, msg);
		}
	}
	public static void e(String msg)
	{
		Log.e(LOG_TAG, msg);
	}
}

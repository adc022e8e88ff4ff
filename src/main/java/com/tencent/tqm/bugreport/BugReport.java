/*
 * Static entry point for crash reporting. init stores the context, creates the private and
 * external directories once and initializes LogManager. It then pushes app and device facts to the
 * native library as key-value pairs, installs the Java uncaught-exception handler and starts
 * native reporting in the private directory. The later setters and snapshot methods forward user
 * id, app id, log text and stacks to the native side through the same setKeyValue call.
 */
package com.tencent.tqm.bugreport;

import android.content.Context;

import com.tencent.tqm.bugreport.logging.LogManager;
import com.tencent.tqm.bugreport.logging.LogcatHelper;

import java.io.File;

public class BugReport {
	private static Context mContext;
	private static BugReportExceptionHandler mExceptionHandler;
	private static final String mVersion = "1.0.2(2016.06.30)";

	private static String mAppId = "20000000";
	private static String mUserId = "10000000";
	private static boolean mEnableDebugLog = false;
	/**
	 * Guards prepareEnv so the directories are created only on the first init.
	 */
	private static boolean run_once = false;
	
	private static void prepareEnv()
	{
		if (!run_once) {
			// Any exception, including one from missing external storage, is swallowed, and
			// run_once is still set afterwards.
			try {
				File dir = mContext.getDir("bugreport", Context.MODE_PRIVATE);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File dir_ex = mContext.getExternalFilesDir("");
				if (!dir_ex.exists()) {
					dir_ex.mkdirs();
				}
			} catch (Throwable ex) {
			}
			run_once = true;
		}
	}
	
	public static void init(Context context) {
		if (context == null) {
			LogUtil.e("Initialize fail context is null");
			return;
		}

		LogUtil.d("Jar version:" + mVersion);
		mContext = context;

		prepareEnv();
		
		LogManager.init(mContext);

		// Needs mContext set first; the helper calls fall back to "UNKNOWN" when a value cannot be
		// read.
		initEnvironmentInfo();
		mExceptionHandler = new BugReportExceptionHandler();
		mExceptionHandler.setupUncaughtExceptionHandler();
		LogUtil.d("Init java crash success");

		// env prepared done at prepareEnv 
		enableNativeBugReport();
	}

	static private void enableNativeBugReport() {
		// Native code gets the same private directory prepareEnv created and the debug flag as it
		// is at this moment.
		Native.init(
				mContext.getDir("bugreport", Context.MODE_PRIVATE)
						.getAbsolutePath(), mEnableDebugLog);
	}

	private static void initEnvironmentInfo() {
		Native.setKeyValue("PKG_NAME", AppInfoHelper.getPackageName(mContext));
		Native.setKeyValue("APP_NAME", AppInfoHelper.getAppLabel(mContext));
		Native.setKeyValue("APP_VERSION", AppInfoHelper.getAppVersion(mContext));

		Native.setKeyValue("OS_NAME", DevInfoHelper.getOsName());
		Native.setKeyValue("PHONE_MODEL", DevInfoHelper.getPhoneModel());
		Native.setKeyValue("IMEI", DevInfoHelper.getIMEI(mContext));
		Native.setKeyValue("MAC_ADDRESS", DevInfoHelper.getMacAddress(mContext));
	}

	/**
	 * set custom user ID; ignored if p_userId is null or empty
	 * @param p_userId
	 */
	public static void setUserId(String p_userId) {
		if (p_userId == null || p_userId.length() == 0) {
			return;
		}
		mUserId = p_userId;
		Native.setKeyValue("USER_ID", mUserId);
	}
	/**
	 * get custom user ID
	 */
	public static String getUserId() {
		return mUserId;
	}
	/**
	 * set custom app ID; ignored if p_appId is null or empty
	 */
	public static void setAppId(String p_appId) {
		if (p_appId == null || p_appId.length() == 0) {
			return;
		}
		mAppId = p_appId;
		Native.setKeyValue("APP_ID", mAppId);
	}
	/**
	 * set custom user log message; ignored if p_logMsg is null or empty
	 */
	public static void addLogMes(String p_logMsg) {
		if (p_logMsg == null || p_logMsg.length() == 0) {
			return;
		}
		Native.setKeyValue("LOG_MES", p_logMsg);
	}
	/**
	 * set custom log file name; ignored if p_logName is null or empty
	 * @param p_logName
	 */
	public static void setLogFileName(String p_logName) {
		if (p_logName == null || p_logName.length() == 0) {
			return;
		}
		Native.setKeyValue("LOG_NAME", p_logName);
	}
	public static String getmAppId() {
		return mAppId;
	}
	public static void setEnableDebugLog(boolean enableDebugLog) {
		// Keeps the Java flag, LogUtil and the native logger in step.
		mEnableDebugLog = enableDebugLog;
		LogUtil.mEnableDebugLog = mEnableDebugLog;
		Native.setEnableLog(mEnableDebugLog);
	}
	public static boolean enableDebugLog()
	{
		return mEnableDebugLog;
	}
	
	public static void sendCurrentThreadStackToNative()
	{
		// Each frame is prefixed with a two-digit index such as "[00]"; the list also includes the
		// getStackTrace and this method's frames.
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();

		for (int i = 0; i < stackArray.length; i++) {
			sb.append(String.format("[%02d]", i) + stackArray[i].toString() + "\n");
		}
		Native.setKeyValue("CURRENT_STACK", sb.toString());
	}

	public static void setSystemLog() {
		// Flushes before and after loading the logcat dump so the log file is complete; the
		// exception handler calls this before it sends a crash.
		LogManager.flush();
		LogcatHelper.dumpLogcat();
		LogManager.loadSystemLog();
		LogManager.flush();
	}
	
	public static void crashJava()
	{
		String[] data = {"a","b","c"} ; 
		// The bound includes data.length (3), so data[3] throws ArrayIndexOutOfBoundsException to
		// the caller.
		for( int i = 0 ; i <= data.length ; i++ ) 
		{
			if( data[i] == "d")
				break;
		}
	}
	
	public static void crashNative()
	{
		Native.crashNullPointer();
	}
	public static void crashNativeFromJava()
	{
		Native.crashNullPointerFromJava();
	}
}

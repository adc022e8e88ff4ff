/*
 * Hooks Java crashes. setupUncaughtExceptionHandler places this handler in front of the current
 * default handler. uncaughtException formats the stack, flushes logs, sends the crash to native
 * code with the log file path when one exists, and then hands off to the previous handler or kills
 * the process.
 */
package com.tencent.tqm.bugreport;

import com.tencent.tqm.bugreport.logging.LogManager;

public class BugReportExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mPrevExceptionHandler;

	@Override
	public final void uncaughtException(Thread t, Throwable ex) {
		String errorType = ex.toString();
		String errorLog = "";

		StringBuffer sb = new StringBuffer();
		StackTraceElement[] arr = ex.getStackTrace();

		for (int i = 0; i < arr.length; i++) {
			// Formats frames as "[00]frame", "[01]frame" and so on, one per line.
			sb.append(String.format("[%02d]", i) + arr[i].toString() + "\n");
		}
		errorLog = sb.toString();

		BugReport.setSystemLog();
		if (LogManager.logFileExists()) {
			Native.sendCrashStack(Native.CRASH_TYPE_JAVA, errorType, errorLog,
					LogManager.getLogFilePath());
		} else {
			Native.sendCrashStack(Native.CRASH_TYPE_JAVA, errorType, errorLog,
					null);
		}

		// Passing the exception on lets the earlier handler finish its own crash handling.
		if (mPrevExceptionHandler != null) {
			mPrevExceptionHandler.uncaughtException(t, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public final synchronized void setupUncaughtExceptionHandler() {

		// 获取系统默认的UncaughtException处理器
		Thread.UncaughtExceptionHandler preExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();

		// 捕获异常后，由自己的异常处理器处理

		if (preExceptionHandler != null) {
			String myExceptionHandlerClassName = (this.getClass().getName());
			String preExceptionHandlerClassName = preExceptionHandler
					.getClass().getName();

			LogUtil.d("ExceptionHandler class Name:"
					+ preExceptionHandlerClassName);
			LogUtil.d("ExceptionHandler class Name:"
					+ myExceptionHandlerClassName);

			// this exception handler is already installed
			if (myExceptionHandlerClassName
					.equals(preExceptionHandlerClassName)) {
				LogUtil.w("BugReport has initialized");
				return;
			}
		} else {
			// With no existing default handler, nothing is installed.
			return;
		}

		mPrevExceptionHandler = preExceptionHandler;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

}

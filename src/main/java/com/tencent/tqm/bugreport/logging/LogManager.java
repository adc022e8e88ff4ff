package com.tencent.tqm.bugreport.logging;

import android.content.Context;

import com.tencent.tqm.bugreport.BugReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogManager {

	public static class LogFileWriter {
		File file;
		boolean valid;
		long maxFileSize = 30720;
		private String path;
		private long bytesWritten;

		public LogFileWriter(String path) {
			super();
			if (path != null && !path.equals("")) {
				this.path = path;
				valid = createFile();
			}

		}

		synchronized final boolean createFile() {
			try {
				file = new File(path);
				if (file.exists()
						&& !file.delete()) {
					valid = false;
					return false;
				}
				if (!file.createNewFile()) {
					valid = false;
					return false;
				}
			} catch (Throwable e) {
				valid = false;
				return false;
			}
			return true;
		}

		public final synchronized boolean append2(String content) {
			if (valid) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file, true);
					byte[] bArray = content.getBytes("UTF-8");
					fos.write(bArray);
					fos.flush();
					fos.close();

					this.bytesWritten += bArray.length;
					return true;
				} catch (Throwable t) {
					valid = false;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {

						}
					}
				}
			}
			return false;
		}
	}

	static Object lock = new Object();
	static StringBuilder pendingLog;
	static boolean flushScheduled;
	private static StringBuilder logBuffer;
	static LogFileWriter logWriter;
	private static SimpleDateFormat dateFormat;
	public static boolean enabled;
	private static String systemLog;
	static String logFilePath;
	private static String systemLogPath;
	private static int pid;
	private static boolean initialized;
	private static Context context;
	private static int maxBufferSize;

	public static String getLogFilePath() {
		return logFilePath;
	}

	static {
		dateFormat = null;
		enabled = true;
		maxBufferSize = 5120;

		try {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		} catch (Throwable t) {
		}
	}

	public static synchronized void init(Context ctx) {
		if (!initialized && ctx != null && enabled) {
			try {
				LogManager.pendingLog = new StringBuilder(0);
				logBuffer = new StringBuilder(0);
				LogManager.context = ctx;
				final File dir = LogManager.context.getDir("bugreport", 0);
				LogManager.logFilePath = dir.getAbsolutePath()
						+ "/tqm_app_log.txt";
				LogManager.pid = android.os.Process.myPid();
				BugReport.setLogFileName(logFilePath);
				LogManager.systemLogPath = dir.getAbsolutePath()+ "/tqm_system.log";
				LogcatHelper.configure(10, LogManager.systemLogPath);
			} catch (Throwable t) {
			}
			initialized = true;
		}
	}

	public static void setMaxBufferSize(int size) {
		synchronized (LogManager.lock) {
			LogManager.maxBufferSize = size;

			if (size < 0) {
				LogManager.maxBufferSize = 0;
			} else if (size > 10240) {
				LogManager.maxBufferSize = 10240;
			}
		}
	}

	public static void logException(String module, String submodule, Throwable e) {
		if (e != null) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = "";
			}

			writeLog(
					module,
					submodule,
					msg
							+ '\n'
							+ (e == null ? ""
									: getStackTraceString(e)));
		}
	}

	public static boolean logFileExists() {
		return new File(LogManager.logFilePath).exists();
	}

	public static synchronized void flush() {
		if (LogManager.initialized && enabled) {
			synchronized (LogManager.lock) {
				if (LogManager.pendingLog.toString().length() > 0) {
					try {
						if (LogManager.logWriter == null) {
							LogManager.logWriter = new LogFileWriter(
									LogManager.logFilePath);
							if (LogManager.logWriter.valid) {
								LogManager.logWriter
										.append2("******user log******\n");
							}
						}
						if (LogManager.logWriter.valid) {
							LogManager.logWriter.append2(pendingLog.toString());
							LogManager.pendingLog.setLength(0);
						} else {
							LogManager.pendingLog.setLength(0);
						}
					} catch (Throwable e) {
					}
				}

				try {
					if (systemLog != null && systemLog != ""
							&& systemLog.length() > 0) {
						if (LogManager.logWriter == null) {
							LogManager.logWriter = new LogFileWriter(
									LogManager.logFilePath);
						}
						if (LogManager.logWriter.valid) {
							if (LogManager.logWriter.append2(LogManager.systemLog)) {
								LogManager.systemLog = null;
							}
						}
					}
				} catch (Throwable e) {
				}
			}
		}
	}

	public static synchronized void writeLog(String module, String submodule,
			String logContent) {
		if (LogManager.initialized && enabled) {
			long tid = android.os.Process.myTid();
			logBuffer.setLength(0);
			String content = logContent;
			if (content.length() > 30720) {
				content = content.substring(content.length() - 30720,
						content.length());
			}
			Date curDate = new Date();
			String timestamp = null;
			if (dateFormat != null) {
				timestamp = dateFormat.format(curDate);
			} else {
				timestamp = curDate.toString();
			}
			logBuffer.append(timestamp).append(" ").append(LogManager.pid)
					.append(" ").append(tid).append(" ").append(module)
					.append(" ").append(submodule).append(": ").append(content)
					.append('\u0001').append('\r').append('\n');

			String text = logBuffer.toString();
			BugReport.addLogMes(text);

			synchronized (lock) {
				LogManager.pendingLog.append(text);
				// 缓冲超过上限时异步写入文件
				if (pendingLog.length() > maxBufferSize
						&& !LogManager.flushScheduled) {
					LogManager.flushScheduled = true;
					ThreadPoolManager.getInstance().post(new LogFlushTask());
				}
			}
		}
	}

	public static void loadSystemLog() {
		if (systemLogPath != null && !systemLogPath.equals("")) {
			try {

				File file = new File(systemLogPath);
				if (file.exists()) {
					FileInputStream is = new FileInputStream(file);
					byte[] data = new byte[is.available()];
					is.read(data);
					is.close();
					systemLog = "******system log******\n" + new String(data, "UTF-8");
				}
			} catch (IOException e) {
			}

		}
	}

	private static String getStackTraceString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

}

/*
 * Runs on a pool thread and moves LogManager.pendingLog into the log file while holding
 * LogManager.lock. It creates the writer on first use and restarts the file when the file would
 * grow past its size limit.
 */
package com.tencent.tqm.bugreport.logging;

final class LogFlushTask implements Runnable {
	@Override
	public final void run() {
		synchronized (LogManager.lock) {
			try {
				if (LogManager.logWriter == null) {
					LogManager.logWriter = new LogManager.LogFileWriter(LogManager.logFilePath);
					if (LogManager.logWriter.valid) {
						LogManager.logWriter.append2("******user log******\n");
					}
				// 文件不存在或超出大小上限时重新创建
				} else if (LogManager.logWriter.file == null || (LogManager.logWriter.file.length() + LogManager.pendingLog.length()) > LogManager.logWriter.maxFileSize) {
					// Example: a 30000-byte file plus 1000 pending chars exceeds 30720, so the
					// file is deleted and restarted empty.
					LogManager.logWriter.createFile();
					if (LogManager.logWriter.valid) {
						LogManager.logWriter.append2("******user log******\n");
					}
				}

				if (LogManager.logWriter.valid) {
					LogManager.logWriter.append2(LogManager.pendingLog.toString());
					LogManager.pendingLog.setLength(0);
				} else {
					LogManager.pendingLog.setLength(0);
				}
				// Resetting the flag lets writeLog schedule the next flush.
				LogManager.flushScheduled = false;
			} catch (Throwable th) {
			}
		}
	}
}

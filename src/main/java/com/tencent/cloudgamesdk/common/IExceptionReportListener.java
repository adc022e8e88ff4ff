/*
 * Receives the code and message each time ExceptionReportHandler.reportException runs.
 */
package com.tencent.cloudgamesdk.common;

public interface IExceptionReportListener {
    void onExceptionReport(int errorCode, String msg);
}

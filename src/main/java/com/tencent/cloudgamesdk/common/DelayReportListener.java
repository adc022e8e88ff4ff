/*
 * Callback that receives a single integer delay value.
 */
package com.tencent.cloudgamesdk.common;

public interface DelayReportListener {
    void onDelayReport(int delay);
}

/*
 * Lifecycle contract for a streaming client: start, stop, and the reporter and test id it uses.
 */
package com.tencent.cloudgamesdk.netlayer;

import com.tencent.cloudgamesdk.common.CloudStateReport;

public interface VideoNetClient {
    public void start();

    public void stop();

    public void setReporter(CloudStateReport reporter);

    public void setTestId(int testId);
}

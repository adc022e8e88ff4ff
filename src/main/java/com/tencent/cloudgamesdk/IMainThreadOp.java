/*
 * Callback that MainHelper.runOnMainThread invokes on the Android main thread.
 */
package com.tencent.cloudgamesdk;

public interface IMainThreadOp {
    void run();
}

/*
 * Background loop that, while ScreenshotController.running stays true, starts a new SnapshotThread
 * on each tick whenever a capture has been requested, then sleeps intervalMillis; any exception,
 * including an interrupt during sleep, ends the loop and is logged.
 */
package com.tencent.cube.util;

import com.tencent.cube.manager.FileLogger;

final class CaptureThread extends Thread
{

    /**
     * 截图文件名
     */
    final String fileName;

    /**
     * 截图间隔
     */
    final int    intervalMillis;

    CaptureThread(String filename, int interval)
    {
        this.fileName = filename;
        this.intervalMillis = interval;
    }

    @Override
    public void run()
    {
        try
        {
            while (ScreenshotController.running)
            {
                if (ScreenshotController.captureRequested)
                {
                    new SnapshotThread(this).start();
                }

                sleep(intervalMillis);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            FileLogger.log("Exception 截图时出现 " + e.getMessage(), true);
        }
    }
}

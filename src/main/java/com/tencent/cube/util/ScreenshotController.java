/*
 * Holds the volatile flags that CaptureThread polls: startCapture resets them and starts a new
 * thread, requestCapture sets the request flag, and stopCapture clears running so the loop exits
 * after its current sleep.
 */
package com.tencent.cube.util;

/**
 * 截图控制器
 */

public class ScreenshotController
{
	
	/**
	 * 循环标志
	 */
	static volatile boolean running = true;
	
	/**
	 * 请求截图标志
	 */
	static volatile boolean captureRequested = false;

    private static long lastStartTime = -1; 
	
	public static void startCapture(int interval, String filename) {
		running = true;
		captureRequested = false;
		lastStartTime = -1;
		new CaptureThread(filename, interval).start();
    }           
	public static void stopCapture() {
        captureRequested = false;
        running = false;
    } 
    
    public static void requestCapture()
    {
        captureRequested = true;
    }
}

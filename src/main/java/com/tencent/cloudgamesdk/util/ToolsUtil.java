package com.tencent.cloudgamesdk.util;

public class ToolsUtil {
    /** Sleeps ms milliseconds; an interrupt only ends the sleep early and is swallowed. */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

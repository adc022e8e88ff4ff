// Stand-in for the crash-reporting SDK's CrashReport (not served by any registry): it reports
// nothing; it only remembers that it was started.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }
}

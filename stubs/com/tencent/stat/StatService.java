// Stand-in for the statistics SDK's StatService (not served by any registry): events are written
// to logcat instead of being sent.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;
import java.util.Arrays;

public class StatService {
    public static void trackCustomEvent(Context context, String event, String... args) {
        Log.i("StatService", event + " " + Arrays.toString(args));
    }
}

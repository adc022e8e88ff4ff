/*
 * Reads display metrics from the SDK context on every call.
 */
package com.tencent.cloudgamesdk.util;

import android.util.DisplayMetrics;

import com.tencent.cloudgamesdk.MainHelper;

/** Screen size and dp conversion for the SDK's context. */
public class DisplayUtil {
    private static DisplayMetrics metrics() {
        return MainHelper.getAppContext().getResources().getDisplayMetrics();
    }

    public static int DP2PX(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28
        // px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int SCREEN_WIDTH() {
        return metrics().widthPixels;
    }

    public static int SCREEN_HEIGHT() {
        return metrics().heightPixels;
    }
}

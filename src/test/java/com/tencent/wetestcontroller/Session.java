/*
 * Test helpers for the controller tests. intent builds a ControllerActivity launch whose deviceId
 * and key are DEVICE and KEY, so a server started with KEY can check the session's authentication.
 * touch and await both run the paused main looper, so work posted to it happens before the test
 * checks anything.
 */
package com.tencent.wetestcontroller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the controller tests share: the session's intent, touches and bounded waits. */
public class Session {
    public static final String KEY = "secret";
    public static final int DEVICE = 4242;

    public static Intent intent(boolean playVideo) {
        // Width and height are String extras while deviceId and testId are ints, the same types
        // the scanned-code intent carries.
        return new Intent(RuntimeEnvironment.getApplication(), ControllerActivity.class)
                .putExtra("response", 0).putExtra("playvideo", playVideo)
                .putExtra("deviceId", DEVICE).putExtra("width", "1152")
                .putExtra("height", "1920").putExtra("testId", 7).putExtra("key", KEY);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it is dispatched, and idle then runs whatever the
        // touch posted.
        event.recycle();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // This is a wall-clock deadline of 5 s. Each pass idles the looper, checks the condition,
        // then sleeps 10 ms so other threads can progress, and fail throws to end the loop.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}

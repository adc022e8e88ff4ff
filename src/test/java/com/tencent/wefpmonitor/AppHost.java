package com.tencent.wefpmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric: starts the launcher activity the way the launcher does and
 * brings up each activity the program starts, letting the main looper and the program's worker
 * threads run.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static state: clear what
     * a new process would not have, then let the new Application start as the process's own.
     */
    public static void newProcess() throws Exception {
        setStatic(com.tencent.cube.application.WTApplication.class, "appContext", null);
        setStatic(com.tencent.cube.application.WTApplication.class, "globalContext", null);
        setStatic(com.tencent.cube.manager.UpdateManager.class, "instance", null);
        setStatic(com.tencent.cube.application.AppManager.class, "osInstance", null);
        app().onCreate();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent for this package, resolved from the manifest. */
    public static Activity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return follow(start(launch), 2000);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            if (Boolean.getBoolean("printScreens")) {
                System.out.println("screen: " + cls.getName() + " " + texts(activity.getWindow().getDecorView()));
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until no new activity has been started for quietMs, starting each one
     * that was; returns the last activity on screen.
     */
    public static Activity follow(Activity current, long quietMs) {
        long quietUntil = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                current = start(next);
                quietUntil = System.currentTimeMillis() + quietMs;
            } else {
                pause(20);
            }
        }
        return current;
    }

    /** Runs the main looper until the condition holds or timeoutMs has passed. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            pause(20);
        }
        return false;
    }

    /** The texts a person would see under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

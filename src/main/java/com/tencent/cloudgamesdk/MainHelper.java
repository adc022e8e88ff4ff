/*
 * Static helpers shared across the SDK: a weakly held context set by init, one reused debug toast,
 * forwarding to the RxEventBus singleton, and scheduling of work onto the Android main thread.
 * init must run before getAppContext or showToast, because both dereference the weak reference it
 * creates.
 */
package com.tencent.cloudgamesdk;

import android.content.Context;
import android.widget.Toast;

import com.tencent.cloudgamesdk.localbus.IEventBusCb;
import com.tencent.cloudgamesdk.localbus.RxEventBus;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainHelper {
    public static void init(Context context) {
        mAppContextRef = new WeakReference<>(context);
    }



    public static void init(Context context, boolean isDebug) {
        mAppContextRef = new WeakReference<>(context);
        mEnableDebug = isDebug;
    }

    /**
     * Replaced on every init call. Its referent may be collected, after which getAppContext
     * returns null and showToast does nothing.
     */
    private static WeakReference<Context> mAppContextRef;
    private static Toast mToast;
    private static boolean mEnableDebug = false;

    public synchronized static Context getAppContext() {
        return mAppContextRef.get();
    }

    public synchronized static boolean enableDebug() {
        return mEnableDebug;
    }

    public static void postEvent(int eventId, Object obj) {
        RxEventBus.getInstance().post(eventId, obj);
    }

    public static Subscription observEvent(boolean inMainThread, IEventBusCb cb) {
        return RxEventBus.getInstance().observe(inMainThread, cb);
    }

    public static void showToast(final String message) {
        if (GlobalConfig.isDebugMode()&&getAppContext()!= null) {
            // One Toast is kept and only its text swapped, so rapid messages replace each other
            // instead of queueing. It stays tied to the context that was current when it was first
            // made.
            if (mToast == null) {
                mToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(message);
            }
            mToast.show();
        }
    }
    public static Subscription runOnMainThread(final IMainThreadOp op){
        // Emits a single item observed on the main-thread scheduler, so op runs later on the main
        // thread rather than inline. A null op is ignored.
        return Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (op != null) {
                    op.run();
                }
            }
        });
    }
}

/*
 * Abstract support-library fragment that logs each lifecycle callback under the concrete
 * subclass's name and ties event-bus subscriptions to the fragment's lifetime. Subclasses call
 * observeEvent, which forwards to MainHelper.observEvent and keeps the returned Subscription in a
 * shared CompositeSubscription. onDestroy releases that composite. onPagerEnter and onPagerLeave
 * are log-only hooks for a hosting pager to call.
 */
package com.tencent.cloudgamesdk.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.localbus.IEventBusCb;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /**
     * Stays null until the first observeEvent call, so onDestroy must tolerate null.
     */
    protected CompositeSubscription mSubscriptions;

    /**
     * Creates the composite on first use, so fragments that never observe events allocate nothing.
     */
    private void addSubscription(Subscription s) {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(s);
    }

    /**
     * The thread flag is passed unchanged to MainHelper.observEvent; the subscription it returns
     * is kept until onDestroy.
     */
    protected void observeEvent(boolean process_in_ui_thread, IEventBusCb cb) {
        Subscription subscription = MainHelper.observEvent(process_in_ui_thread, cb);
        addSubscription(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubscriptions != null) {
            // clear() unsubscribes every collected subscription so callbacks stop once the
            // fragment is destroyed, and leaves the composite reusable if observeEvent is called
            // again.
            mSubscriptions.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, this.getClass().getSimpleName() + " onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, this.getClass().getSimpleName() + " onStart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, this.getClass().getSimpleName() + " onDestroyView");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, this.getClass().getSimpleName() + " onAttach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, this.getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, this.getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, this.getClass().getSimpleName() + " onHiddenChanged: " + hidden);
    }

    /**
     * This is not a framework callback; it only fires when hosting code calls it, so subclasses
     * override it to react to page switches.
     */
    public void onPagerEnter() {
        Log.i(TAG, this.getClass().getSimpleName() + " onPagerEnter");
    }

    public void onPagerLeave() {
        Log.i(TAG, this.getClass().getSimpleName() + " onPagerLeave");
    }
}

/*
 * Process-wide event bus on RxJava 1: post wraps a type and payload in an EventObject and emits it
 * through a serialized PublishSubject, and observe subscribes an IEventBusCb on the Android main
 * thread or the IO scheduler. getInstance creates the single instance lazily. Subscribers see only
 * events posted after they subscribe, and each keeps receiving until its returned Subscription is
 * unsubscribed.
 */
package com.tencent.cloudgamesdk.localbus;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxEventBus {
    /**
     * 将 {@link EventObject} 发送给所有的订阅者
     */
    PublishSubject<EventObject> mPublishSubject = PublishSubject.create();

    /**
     * 将 {@link Subject } 通过 {@link SerializedSubject } 转为一个线程安全的 Subject
     * 保证Rxbus 在任何线程下的 post
     */
    private final Subject<EventObject, EventObject> mRxBus = new SerializedSubject<>(mPublishSubject);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RxEventBus mInstance;

    private RxEventBus() {
    }

    public static RxEventBus getInstance() {
        if (mInstance == null) {
            synchronized (RxEventBus.class) {
                if (mInstance == null) {
                    mInstance = new RxEventBus();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送消息
     *
     * @param payload event message
     */
    public void post(int type, Object payload) {
        EventObject obj = new EventObject(type, payload);
        // Emits on the caller's thread; observe moves delivery to the chosen scheduler.
        mRxBus.onNext(obj);
    }

    public Subscription observe(boolean inUIThread, final IEventBusCb cb) {
        if (inUIThread) {
            return observeOnUiThread(cb);
        } else {
            return observeOnIOThread(cb);
        }
    }


    /**
     * 返回事件的 Observable
     */
    public Observable<EventObject> getObservable() {
        // Subscribers to this raw Observable get events on the posting thread unless they add
        // observeOn.
        return mRxBus;
    }

    /**
     * 是否有订阅者
     */
    public boolean hasObservers() {
        // True while any subscription made through observe or getObservable is still active.
        return mRxBus.hasObservers();
    }

    /**
     * RxBus回调在UI 线程
     */
    private Subscription observeOnUiThread(final IEventBusCb cb) {
        return mRxBus.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EventObject>() {
                    // post only calls onNext, so completion never comes from this class.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("RxEventBus", "event subscription terminated", t);
                    }

                    @Override
                    public void onNext(EventObject e) {
                        // Catching here keeps one throwing callback from ending this subscription;
                        // the failure is logged and later events still arrive.
                        try {
                            cb.onEvent(e.getType(), e.getPayload());
                        } catch (RuntimeException ex) {
                            Log.e("RxEventBus", "event callback failed, type=" + e.getType(), ex);
                        }
                    }
                });
    }

    /**
     * RxBus回调在IO 线程
     */
    private Subscription observeOnIOThread(final IEventBusCb cb) {
        return mRxBus.observeOn(Schedulers.io())
                .subscribe(new Subscriber<EventObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("RxEventBus", "event subscription terminated", t);
                    }

                    @Override
                    public void onNext(EventObject e) {
                        // Same guard as the UI-thread subscriber, so a throwing callback does not
                        // stop IO-thread delivery.
                        try {
                            cb.onEvent(e.getType(), e.getPayload());
                        } catch (RuntimeException ex) {
                            Log.e("RxEventBus", "event callback failed, type=" + e.getType(), ex);
                        }
                    }
                });
    }
}

/*
 * A process-wide bounded queue of up to 20 input events. Producers call enqueueEvent, and
 * EventSender's thread calls dequeueEvent. Each call waits at most five seconds: on a full queue
 * offer times out and the event is silently lost, and on an empty queue poll returns null.
 * Timestamps count microseconds from when the singleton was created.
 */
package com.tencent.cloudgamesdk.event;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class EventDataSource {
    private static final String TAG = "EventDataSource";

    private static final int ENQ_TIMEOUT_S = 5;//seconds
    private static final int DEQ_TIMEOUT_S = 5;//seconds

    private static EventDataSource mInstance = new EventDataSource();

    private BlockingDeque<Event> mEventQueue = new LinkedBlockingDeque<Event>(20);

    /**
     * The instance is created eagerly, so this is set when the class loads. For example, an event
     * enqueued 2.5 s later gets 2500000, in steps of 1000 because the source is milliseconds.
     */
    private long mStartTimestamp = System.currentTimeMillis() * 1000;//微秒, 点击事件的时间戳也是基于1970
    
    private EventDataSource() {
    }

    public static EventDataSource getInstance() {
        return mInstance;
    }

    public void enqueueEvent(Event data) {
        if (mEventQueue != null && data != null) {
            try {
                // Stamped before waiting for space, so it marks the enqueue call, not the moment
                // the event entered the queue.
                data.mTimestamp = createTimestamp();
                mEventQueue.offer(data, ENQ_TIMEOUT_S, TimeUnit.SECONDS);//当队列超过容量时，最后offer进队列的会一直等待。
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public Event dequeueEvent() {
        Event data = null;
        if (mEventQueue != null) {
            try {
                data = mEventQueue.poll(DEQ_TIMEOUT_S, TimeUnit.SECONDS);//超时会返回null
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public void clear() {
        if (mEventQueue != null) {
            mEventQueue.clear();
        }
    }

    private long createTimestamp() {
        return System.currentTimeMillis() * 1000 - mStartTimestamp;//微秒
    }
}

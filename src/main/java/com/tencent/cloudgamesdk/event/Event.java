/*
 * A plain mutable record of one input event: device id, touch records, event type and microsecond
 * timestamp. EventDataSource overwrites mTimestamp on enqueue, so a timestamp passed to the
 * constructor does not survive queuing.
 */
package com.tencent.cloudgamesdk.event;

import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;

import java.util.List;

public class Event {
    public String mDeviceID;
    public int eventType;
    public int buttonType;
    public List<TouchEvtRecord> mTouchs;
    public long mTimestamp;

    public Event(String deviceID, List<TouchEvtRecord> touchs, long timestamp) {
        mDeviceID = deviceID;
        mTouchs = touchs;
        mTimestamp = timestamp;
    }
    
    public Event(String deviceID, List<TouchEvtRecord> touchs) {
        mDeviceID = deviceID;
        mTouchs = touchs;
        // Touch form: the timestamp stays 0 until the event is enqueued.
        eventType = 0;//触屏
    }

    /**
     * mTouchs stays null, so the sender thread's multi-touch send skips such events.
     */
    public Event(String deviceID, int eventType) {
        mDeviceID = deviceID;
        this.eventType = eventType;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public List<TouchEvtRecord> getTouchs() {
        return mTouchs;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}

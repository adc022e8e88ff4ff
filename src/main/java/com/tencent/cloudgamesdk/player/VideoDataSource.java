/*
 * Passes video frames from a producer to a consumer through one process-wide instance and a
 * bounded blocking deque. enqueueFrame stamps each frame with the microseconds since the instance
 * was built, then waits up to two seconds for room and drops the frame with a warning if none
 * frees up. dequeueFrame waits up to 500 ms and returns null when nothing arrives. clear discards
 * whatever is still queued.
 */
package com.tencent.cloudgamesdk.player;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class VideoDataSource {

    private static final String TAG = "VideoDataSource";

    private static final int ENQ_TIMEOUT_S = 2;
    /**
     * This is used with TimeUnit.MILLISECONDS, so each poll waits at most 500 ms.
     */
    private static final int DEQ_TIMEOUT_S = 500;

    private static volatile VideoDataSource mInstance = new VideoDataSource();

    private BlockingDeque<Frame> mFrameQueue;
    private long mStartTimestamp;

    private VideoDataSource() {
        // The deque holds at most ten frames, so a slow consumer makes enqueueFrame block.
        mFrameQueue = new LinkedBlockingDeque<>(10);
        mStartTimestamp = System.currentTimeMillis() * 1000;
    }

    public static VideoDataSource getInstance() {
        return mInstance;
    }

    public void enqueueFrame(Frame frame) {
        if (mFrameQueue != null && frame != null) {
            try {
                frame.setmTimestamp(createTimestamp());
                if (!mFrameQueue.offer(frame, ENQ_TIMEOUT_S, TimeUnit.SECONDS)) {
                    Log.w("wetest", "video enqueue error: Frame Deprecated: " + mFrameQueue.size());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public Frame dequeueFrame() {
        Frame frame = null;
        if (mFrameQueue != null) {
            try {
                frame = mFrameQueue.poll(DEQ_TIMEOUT_S, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            if (mFrameQueue.size() > 4) {
                Log.i("wetest", "video dequeue len: " + mFrameQueue.size());
            }
        }
        return frame;
    }

    public void clear() {
        if (mFrameQueue != null) {
            mFrameQueue.clear();
        }
    }

    private long createTimestamp() {
        // The millisecond clock is scaled to microseconds, so 2.5 s after construction this gives
        // 2,500,000.
        return System.currentTimeMillis() * 1000 - mStartTimestamp;
    }

}

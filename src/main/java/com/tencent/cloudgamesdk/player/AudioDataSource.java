package com.tencent.cloudgamesdk.player;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide queue of audio frames between the producer and the audio decoder thread. Its
 * capacity of 20 caps how many frames can wait.
 */
public class AudioDataSource {

    private static final String TAG = "AudioDataSource";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static volatile AudioDataSource mInstance = new AudioDataSource();
    private BlockingDeque<AudioFrame> mFrameQueue;
    private long mStartTimestamp;
    private static final int ENQ_TIMEOUT_S = 5;
    private static final int DEQ_TIMEOUT_S = 5;

    private AudioDataSource() {
        mFrameQueue = new LinkedBlockingDeque<>(20);
        // Stored in microseconds (ms × 1000), so createTimestamp returns microsecond offsets.
        mStartTimestamp = System.currentTimeMillis() * 1000;
    }

    public static AudioDataSource getInstance() {
        return mInstance;
    }

    /**
     * add a frame to the queue, if the queue is full the frame is dropped
     *
     * @param frame
     */
    public void enqueueFrame(AudioFrame frame) {
        if (mFrameQueue != null) {
            try {
                // When the queue is full the frame is dropped at once. The timed offer waits only
                // if the queue filled after this check.
                if (mFrameQueue.remainingCapacity() != 0) {
                    mFrameQueue.offer(frame, ENQ_TIMEOUT_S, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("wetest", "enqueueFrame mFrameQueue is null!");
        }
    }

    public AudioFrame dequeueFrame() {
        AudioFrame frame = null;
        // Returns null when the wait times out or is interrupted.
        try {
            if (mFrameQueue != null) {
                // waits up to DEQ_TIMEOUT_S for a frame, so a stopped decoder can exit
                frame = mFrameQueue.poll(DEQ_TIMEOUT_S, TimeUnit.SECONDS);
                if (frame == null) {
                    Log.e("wetest", "poll frame is null!");
                }
            }else{
                Log.e("wetest","dequeueFrame mFrameQueue is null!");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * clear all the buffer
     */
    public void clear() {
        if (mFrameQueue != null) {
            mFrameQueue.clear();
        }
    }

    public long createTimestamp() {
        // For example, 2.5 s after construction this returns 2,500,000.
        return System.currentTimeMillis() * 1000 - mStartTimestamp;
    }
}

/*
 * Decodes AAC frames taken from the AudioDataSource singleton and plays the resulting PCM through
 * a streaming AudioTrack on a Worker thread. start() creates a Worker that first joins the worker
 * started before it. The Worker then builds the track and codec in prepare(), loops in decode()
 * while its flag is set, and frees both in release(). stop() only clears the flag, so teardown
 * always happens on the worker thread itself. The PCM scratch array mPcmData belongs to the outer
 * object and is reused by later workers.
 */
package com.tencent.cloudgamesdk.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {
    private static final String TAG = "cloudgame";

    /**
     * These are instance fields rather than static constants. prepare() reads KEY_SAMPLE_RATE and
     * the channel setting for both the AudioTrack and the codec format, so the two agree.
     */
    String MIME_TYPE = "audio/mp4a-latm";
    int KEY_CHANNEL_COUNT = 2;
    int KEY_SAMPLE_RATE = 44100;
    int KEY_BIT_RATE = 64000;
    int KEY_AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    /**
     * Microseconds passed to dequeueOutputBuffer, so each wait for decoded output lasts at most 10
     * ms.
     */
    int WAIT_TIME = 10000;
    int BUFFFER_SIZE = 2048;

    /**
     * Reallocated only when an output buffer is larger than it; for example, a 4096-byte output
     * after a 2048-byte array replaces it with a 4096-byte one, and smaller outputs reuse it.
     */
    private byte[] mPcmData;
    private AudioDecoder.Worker mWorker;
    /**
     * Kept even after stop() clears mWorker, so the next start() can chain its worker behind this
     * one.
     */
    private AudioDecoder.Worker mLastWorker;


    /**
     * Does nothing while a worker is active. The previous-worker link is set before the thread
     * starts, so the new thread can join it.
     */
    public void start() {
        if (mWorker == null) {
            mWorker = new AudioDecoder.Worker();
            mWorker.mPrevious = mLastWorker;
            mLastWorker = mWorker;
            mWorker.setRunning(true);
            mWorker.start();
        }
    }

    /**
     * Only clears the flag. The worker sees it once its current dequeue returns, within 5 s, and
     * then releases the codec and track itself.
     */
    public void stop() {
        if (mWorker != null) {
            mWorker.setRunning(false);
            // Dropping the reference lets a later start() create a fresh worker even while the old
            // one is still finishing; the fresh worker waits for the old one to exit first.
            mWorker = null;
        }
    }

    private class Worker extends Thread {
        /**
         * Volatile because stop() writes it from the caller's thread while the decode loop reads
         * it.
         */
        private volatile boolean isRunning = false;
        private Worker mPrevious;
        private MediaCodec mDecoder;
        private MediaFormat mFormat;
        MediaCodec.BufferInfo mBufferInfo;
        private AudioTrack mPlayer;

        public void setRunning(boolean run) {
            isRunning = run;
        }

        @Override
        public void run() {
            super.run();
            // Joining the earlier worker keeps two codecs and tracks from being open at once. If
            // the join is interrupted, the interrupt flag is restored and the thread exits before
            // creating anything.
            if (mPrevious != null) {
                try {
                    mPrevious.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                mPrevious = null;
            }
            // On failure the flag is cleared, so decode() returns at once and release() frees
            // whatever prepare() had already created.
            if (!prepare()) {
                isRunning = false;
                Log.e(TAG, "音频解码器初始化失败");
            }
            decode();
            release();
        }

        /**
         * The track is started before the codec is built, so a codec failure returns false with
         * the track already playing; release() is what stops it. Any exception also yields false.
         */
        public boolean prepare() {
            try {
                mBufferInfo = new MediaCodec.BufferInfo();
                // 44100 Hz, stereo, 16-bit PCM in streaming mode, matching the channel count and
                // rate given to the decoder below.
                mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, KEY_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, BUFFFER_SIZE, AudioTrack.MODE_STREAM);
                mPlayer.play();

                try {
                    mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
                    mFormat = new MediaFormat();
                    mFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
                    mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
                    mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
                    mFormat.setInteger(MediaFormat.KEY_BIT_RATE, KEY_BIT_RATE);
                    mFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                    mFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, KEY_AAC_PROFILE);
                    ByteBuffer bb = ByteBuffer.wrap(new byte[]{(byte) 0x12, (byte) 0x10});
                    mFormat.setByteBuffer("csd-0", bb);
                    mDecoder.configure(mFormat, null, null, 0);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    e.printStackTrace();
                    return false;
                }
                if (mDecoder == null) {
                    Log.e(TAG, "create mediaDecode failed");
                    return false;
                }
                mDecoder.start();
            } catch (Exception e) {
                Log.e("wetest", "AudioDecoder prepare exception : " + e.toString());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Builds a 13-bit value from the two low bits of byte 3, all of byte 4 and the top three
         * bits of byte 5, then subtracts 7. For bytes 0x01, 0x40, 0x20 this is ((1<<8)+64)<<3 =
         * 2560, plus 1 is 2561, minus 7 is 2554.
         */
        private int getAdtHeaderLength(byte[] frame) {
            int len = ((frame[3] & 0x03) << 8) + frame[4];
            len = len << 3;
            int index = (frame[5] >> 5) & 0x7;
            len += index;
            return len - 7;
        }

        /**
         * Each pass pulls a frame; a null after a dequeue timeout just rechecks the flag. It then
         * waits without limit for an input buffer, queues the whole frame with timestamp 0, and
         * drains every ready output buffer into the track.
         */
        public void decode() {
            try {
                while (isRunning) {
                    AudioFrame frame = AudioDataSource.getInstance().dequeueFrame();
                    if (frame != null) {
                        int inputBufferIndex = mDecoder.dequeueInputBuffer(-1);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                inputBuffer = mDecoder.getInputBuffers()[inputBufferIndex];
                            } else {
                                inputBuffer = mDecoder.getInputBuffer(inputBufferIndex);
                            }
                            if (inputBuffer != null) {
                                inputBuffer.clear();
                                inputBuffer.put(frame.getData(), 0, frame.getData().length);
                                mDecoder.queueInputBuffer(inputBufferIndex, 0, frame.getData().length, 0, 0);
                            }else{
                                Log.e("wetest", "AudioDecoder get inputBuffer error!");
                                // Returning ends decoding for this worker; run() still calls
                                // release() afterwards.
                                return;
                            }
                        }
                        int outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, WAIT_TIME);
                        // Any negative index, including a format or buffer change, ends draining
                        // for this frame. Output still pending is picked up after the next frame.
                        while (outputBufferIndex >= 0) {
                            ByteBuffer outputBuffer;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                outputBuffer = mDecoder.getOutputBuffers()[outputBufferIndex];
                            } else {
                                outputBuffer = mDecoder.getOutputBuffer(outputBufferIndex);
                            }
                            if (mPcmData == null || mPcmData.length < mBufferInfo.size) {
                                mPcmData = new byte[mBufferInfo.size];
                            }
                            outputBuffer.get(mPcmData, 0, mBufferInfo.size);
                            outputBuffer.clear();
                            // A short write is only logged; the missing bytes are not retried.
                            int ret = mPlayer.write(mPcmData, 0, mBufferInfo.size);
                            if (ret != mBufferInfo.size) {
                                Log.w(TAG, "Play audio error ,error code = " + ret);
                            }
                            mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, WAIT_TIME);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("wetest", "the decode exception : " + e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Handles a null codec or track, so it also works after a failed prepare(). A failing
         * stop() is logged and release() still runs.
         */
        public void release() {
            try {
                isRunning = false;
                if (mDecoder != null) {
                    try {
                        mDecoder.stop();
                    } catch (Exception e) {
                        Log.e("wetest", "AudioDecoder stop Exception : " + e.toString());
                    }
                    mDecoder.release();
                    mDecoder = null;
                }
                if (mPlayer != null) {
                    try {
                        mPlayer.stop();
                    } catch (Exception e) {
                        Log.e("wetest", "AudioDecoder stop Exception : " + e.toString());
                    }
                    mPlayer.release();
                    mPlayer = null;
                }
            } catch (Exception e) {
                Log.e("wetest", "AudioDecoder release Exception : " + e.toString());
                e.printStackTrace();
            }
        }
    }
}

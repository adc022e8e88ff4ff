/*
 * Decodes H.264 frames pulled from VideoDataSource onto a Surface with MediaCodec, using one
 * DecodeThread per start(). The thread drops frames until it has both the SPS (type 7) and PPS
 * (type 8), then builds the codec with them as csd-0 and csd-1. It skips frames until the first
 * IDR (type 5), then queues each frame and drains and renders every ready output. Progress is sent
 * through MainHelper.postEvent, and stalls go to the CloudStateReport. A failed decode releases
 * the codec, and the thread rebuilds it and waits again for an IDR.
 */
package com.tencent.cloudgamesdk.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.common.CloudStateReport;
import com.tencent.cloudgamesdk.protocol.VideoInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class H264Decoder {

    private VideoInfo mVideoInfo;
    /**
     * Kept on the decoder object, not the thread, so a thread started after stop() reuses headers
     * already seen and skips waiting for them.
     */
    private byte[] mSPS = null;
    private byte[] mPPS = null;
    private Surface mSurface;
    private static final String TAG = "wetest";
    private static final String H264_CODEC_NAME = "video/avc";

    private static final int TIMEOUT_US = 10000;
    private DecodeThread mDecodeThread;


    /**
     * Rate counters shared by calEncFPS() and calDecFPS(). They live on the decoder, so they carry
     * over between threads.
     */
    private long fpsTime = 0;
    private long decFpsTime = 0;
    private long frameNums = 0, encFrameNums = 0;

    private static final int VIDEO_LAG_TIME = 500; // 从上一帧接收到这帧接收所有的延时时间，用来判断视频是否卡了
    private long lastFrameTime = 0; // 上一帧的达到时间
    /**
     * The number of output drains without a decoded buffer that decode() allows before it reports
     * failure and the codec is rebuilt.
     */
    private static final int MAX_FAIL_FRAME_THRESHOLD = 20;
    private CloudStateReport report;

    public H264Decoder(Surface surface, VideoInfo info) {
        mSurface = surface;
        mVideoInfo = info;
    }

    public void setReport(CloudStateReport report) {
        this.report = report;
    }

    /**
     * Does nothing while a thread exists. enableRunning() also refreshes the decoder list and
     * resets the index.
     */
    public void start() {
        if (mDecodeThread == null) {
            mDecodeThread = new DecodeThread();
            mDecodeThread.enableRunning(true);
            mDecodeThread.start();
        }
    }

    /**
     * Only clears the thread's flag and drops the reference; the thread exits once its current
     * dequeue and decode return, releasing the codec itself. There is no join, so a start() right
     * after can run alongside the ending thread.
     */
    public void stop() {
        if (mDecodeThread != null) {
            mDecodeThread.enableRunning(false);
            mDecodeThread = null;
        }
    }

    public void pause() {
    }

    private class DecodeThread extends Thread {


        private List<String> mAllDecoders;           // 所有可用的解码器集合
        private String mCurDecoderName;             // 当前解码器名字

        private MediaCodec mMediaCodec;
        private ByteBuffer[] mInputBuffers = null;
        private ByteBuffer[] mOutputBuffers = null;
        private MediaCodec.BufferInfo[] mOutputBufferInfos;
        /**
         * Volatile because stop() clears it from another thread; decode() also clears it at end of
         * stream.
         */
        volatile boolean mRunning = true;
        MediaFormat mOutputFormat = null;
        int mCurDecoderIndex = 0;                   // 当前使用的解码器索引
        int mDecodeFailFrames = 0;

        /**
         * prepared is reset after a failed decode so the next frame rebuilds the codec.
         * decodeStarted is never reset, so the first-output event is posted once per thread.
         */
        private boolean prepared = false;
        private boolean decodeStarted = false;

        public void enableRunning(boolean running) {
            mRunning = running;
            mAllDecoders = CodecInfo.listDecoderByMime(H264_CODEC_NAME);
            mCurDecoderIndex = 0;
        }

        // whether the first idr frame has arrived
        private boolean firstIDR = false;


        /**
         * Only types 7 and 8 are kept; every other frame, an IDR included, is discarded until both
         * headers exist. Each new SPS also posts event 51 with the size parsed from it.
         */
        private void waitHeader(H264Frame frame) {
            int frameType = frame.getType();
            if (7 == frameType) {
                // save sps header
                mSPS = Arrays.copyOf(frame.getData(), frame.getLength());
                // The parser gets the bytes after the 4-byte start code.
                byte[] spsContent = Arrays.copyOfRange(frame.getData(), 4, frame.getLength());
                H264HeaderParser parser = new H264HeaderParser(spsContent);
                parser.decode();
                Log.i("wetest", "Sps Width = " + parser.width + " Height = " + parser.height);
                MainHelper.postEvent(51, new VideoInfo(parser.width, parser.height));
            } else if (8 == frameType) {
                // save pps header
                mPPS = Arrays.copyOf(frame.getData(), frame.getLength());
            }
        }

        /**
         * Width and height fall back to 0 without VideoInfo. The input limit is width times height
         * bytes, so 1280x720 allows 921600 bytes. The stored SPS and PPS, start codes included, go
         * in as csd-0 and csd-1. Resets the failure count, and any exception leaves prepared
         * false.
         */
        private boolean prepare() {

            mDecodeFailFrames = 0;
            prepared = false;
            int width = mVideoInfo != null ? mVideoInfo.mWidth : 0;
            int height = mVideoInfo != null ? mVideoInfo.mHeight : 0;
            MediaFormat format = MediaFormat.createVideoFormat(H264_CODEC_NAME, width, height);

            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(mSPS));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(mPPS));

            try {
                mMediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                Log.i("wetest", "current decoder name is " +mCurDecoderName);
                mMediaCodec.configure(format, mSurface, null, 0);
                // codec start
                mMediaCodec.start();
                mInputBuffers = mMediaCodec.getInputBuffers();
                mOutputBuffers = mMediaCodec.getOutputBuffers();
                mOutputBufferInfos = new MediaCodec.BufferInfo[mOutputBuffers.length];
            } catch (Exception e) {
                Log.e("wtdecode", "prepare exception : " + e.toString());
                e.printStackTrace();
                return false;
            }
            prepared = true;

            return true;
        }

        // 以下为编码器的编码速度的统计
        private void calEncFPS() {
            // Counts queued picture frames and, once more than 2000 ms have passed since the
            // window opened, posts the rate as event 49. For example, 130 frames over 2600 ms
            // gives 130 / 2.6 = 50. The first call only opens the window.
            encFrameNums++;
            if (fpsTime == 0) {
                fpsTime = SystemClock.uptimeMillis();
            } else {
                long now = SystemClock.uptimeMillis();
                long temp = now - fpsTime;
                if (temp > 2000) {
                    int fps = (int) (encFrameNums / (temp * 1.0 / 1000));
                    MainHelper.postEvent(49, fps);
                    fpsTime = now;
                    encFrameNums = 0;
                }
            }
        }

        // 以下为解码器的解码速度的统计
        private void calDecFPS() {
            // The same windowed rate, counted over buffers released while the surface is valid and
            // posted as event 38.
            frameNums++;
            if (decFpsTime == 0) {
                decFpsTime = SystemClock.uptimeMillis();
            } else {
                long now = SystemClock.uptimeMillis();
                long temp = now - decFpsTime;
                if (temp > 2000) {
                    int fps = (int) (frameNums / (temp * 1.0 / 1000));
                    MainHelper.postEvent(38, fps);
                    decFpsTime = now;
                    frameNums = 0;
                }
            }
        }

        /**
         * Waits up to 10 ms for an input buffer; if none comes, the frame is dropped but output is
         * still drained. Types 1 and 5 count toward the input rate, and type 5 gets the key-frame
         * flag for the API level; types 7 and 8 are queued as codec config. Returns false when the
         * failure count hits its limit, on an unexpected output index or on any exception.
         */
        private boolean decode(H264Frame frame){
            try {
                byte[] frameData = frame.getData();
                int type = frame.getType();
                int frameType = -1;
                int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        buffer = mMediaCodec.getInputBuffers()[inputIndex];
                    } else {
                        buffer = mMediaCodec.getInputBuffer(inputIndex);
                    }
                    if (buffer != null) {
                        buffer.clear();
                        buffer.put(frameData, 0, frame.getLength());//填充数据
                        switch (type) {
                            case 1:
                                frameType = 0; // 普通帧
                                mMediaCodec.queueInputBuffer(inputIndex, 0, frame.getLength(), frame.getTimestamp(), frameType);
                                calEncFPS();
                                break;
                            case 5:
                                // 关键帧
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    frameType = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                                } else {
                                    frameType = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                                }
                                mMediaCodec.queueInputBuffer(inputIndex, 0, frame.getLength(), frame.getTimestamp(), frameType);
                                calEncFPS();
                                break;
                            case 7:
                            case 8:
                                frameType = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                                mMediaCodec.queueInputBuffer(inputIndex, 0, frame.getLength(), frame.getTimestamp(), frameType);

                                break;
                            default:
                                mMediaCodec.queueInputBuffer(inputIndex, 0, frame.getLength(), frame.getTimestamp(), 0);
                                break;
                        }
                    }
                }
                // has output data?
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The first wait for output lasts TIMEOUT_US. Later waits in the loop use 0, so
                // draining stops as soon as nothing is ready.
                int out_index = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                while (mRunning) {
                    if (out_index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Each drain that ends with nothing ready adds one, and each output buffer
                        // resets the count to zero. The limit of 20 is therefore reached only
                        // after a long run of calls that yield no output.
                        mDecodeFailFrames++;
                        if (mDecodeFailFrames >= MAX_FAIL_FRAME_THRESHOLD) {
                            Log.w(TAG, "fail too many frames, consider decode fail");
                            return false;
                        }
                        break;
                    }
                    if (out_index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        mOutputBuffers = mMediaCodec.getOutputBuffers();
                        mOutputBufferInfos = new MediaCodec.BufferInfo[mOutputBuffers.length];
                    } else if (out_index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mOutputFormat = mMediaCodec.getOutputFormat();
                    } else if (out_index >= 0) {
                        if (!decodeStarted) {
                            MainHelper.postEvent(35, null);
                            decodeStarted = true;
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mRunning = false;
                        }
                        // Empty buffers are released without rendering. When the surface is
                        // invalid, every buffer is dropped and left out of the output rate.
                        boolean render = info.size != 0;
                        mOutputBufferInfos[out_index] = info;
                        if (mSurface.isValid()) {
                            calDecFPS();
                            mMediaCodec.releaseOutputBuffer(out_index, render);
                        } else {
                            mMediaCodec.releaseOutputBuffer(out_index, false);
                        }
                        // 距上一帧的间隔减去编码时长超过阈值则上报卡顿
                        long curFrameTime = System.currentTimeMillis();
                        // The gap since the previous output minus the frame's encode interval. For
                        // example, outputs at 1000 and 1700 ms with an interval of 100 give 600,
                        // which is above 500, so 600 is reported. The very first output only sets
                        // lastFrameTime.
                        long disTime = curFrameTime - lastFrameTime - frame.getEncodeInterval();
                        if (disTime > VIDEO_LAG_TIME && lastFrameTime != 0) {
                            reportCaton((int) disTime);
                        }
                        lastFrameTime = curFrameTime;
                        mDecodeFailFrames = 0;
                    } else {
                        Log.e("wtdecode", "error happen!");
                        return false;
                    }
                    // The loop also ends when mRunning is cleared, either by stop() or by end of
                    // stream.
                    out_index = mMediaCodec.dequeueOutputBuffer(info, 0);
                }
            } catch (Exception e) {
                Log.e("wtdecode", "the decode Exception :　" + e.toString());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * release() runs in finally, so the codec is freed even if stop() throws; the exception is
         * then logged.
         */
        private void release() {
            Log.i("wtdecode", "release decoder");

            if (mMediaCodec != null) {
                try {
                    try {
                        mMediaCodec.stop();
                    } finally {
                        mMediaCodec.release();
                        mMediaCodec = null;
                    }
                } catch (Exception e) {
                    Log.e("wtdecode", "h264 decoder release exception : " + e.toString());
                    e.printStackTrace();
                }
            }
        }



        @Override
        public void run() {
            // Frames are cast to H264Frame; a null from the queue just rechecks the flag.
            while (mRunning) {
                H264Frame frame = (H264Frame) VideoDataSource.getInstance().dequeueFrame();
                if (frame == null) continue;
                if (frame.getType() == 5) Log.i("wetest", "got idr len: " + frame.getLength());
                if (mSPS == null || mPPS == null) {
                    waitHeader(frame);
                    continue;
                }

                // create decoder if need
                if (!prepared && !prepare()) {
                    Log.e("wtdecode", "decoder not prepared , now exit!");
                    MainHelper.postEvent(37, "初始化解码器失败");
                    mRunning = false;
                    continue;
                }
                // wait for first idr frame
                if (!firstIDR) {
                    if (frame.getType() != 5) {
                        Log.i("wetest", "waiting first idr frame...");
                        continue;
                    } else {
                        Log.i("wetest", "got first idr frame");
                        firstIDR = true;
                    }
                }

                // After a failure the codec is freed and the next frame triggers a new prepare().
                // firstIDR is reset, so decoding resumes only at the next IDR.
                if (!decode(frame)) {
                    release();
                    prepared = false;
                    firstIDR = false;
                }
            }
            // Reached once the flag is cleared; event 36 marks the thread's exit.
            release();
            MainHelper.postEvent(36, null);
        }
    }

    // 上报卡顿的统计
    private void reportCaton(int ms) {
        // Does nothing until setReport() supplies a reporter.
        if (null != report) report.reportCaton(ms);
    }
}

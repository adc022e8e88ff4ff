/*
 * Holds one encoded frame as a byte array with an offset, length, timestamp and encode interval.
 * Both constructors start with offset 0, the whole array as the length and timestamp 0.
 */
package com.tencent.cloudgamesdk.player;

public class Frame {

    private byte[] mData;
    private int mOffset;
    private int mLength;
    private long mTimestamp;
    private int encodeInterval; // 编码时长

    public Frame(byte[] data) {
        mData = data;
        mOffset = 0;
        mLength = data.length;
        mTimestamp = 0;
        encodeInterval = 0;
    }

    public Frame(byte[] data, int enInterval) {
        mData = data;
        mOffset = 0;
        mLength = data.length;
        mTimestamp = 0;
        encodeInterval = enInterval;
    }

    public byte[] getData() {
        return mData;
    }

    public int getLength() {
        return mLength;
    }

    public void setmData(byte[] bytes) {
        mData = bytes;
    }

    public void setmOffset(int off) {
        mOffset = off;
    }

    /**
     * Not tied to mData: setmData() leaves the length unchanged, and readers such as the decoder
     * copy getLength() bytes.
     */
    public void setmLength(int len) {
        mLength = len;
    }

    public void setmTimestamp(long ptsVideo) {
        mTimestamp = ptsVideo;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getEncodeInterval() {
        return encodeInterval;
    }
}

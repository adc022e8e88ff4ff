/*
 * Carries frame type, size and timestamp, a touch type and position, frame and encode rates,
 * traffic and three delay figures across Android Parcels. CREATOR rebuilds an instance through the
 * Parcel constructor, which must read the twelve fields in the order writeToParcel writes them.
 */
package com.tencent.cloudgamesdk.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包括帧率、码率、延时等，会随时间变化
 */
public class VideoShowRealTimeInfo implements Parcelable {

    public int mFrameType;              // 帧类型
    public int mFrameSize;              // 帧大小
    public long mFrameTimestamp;        // 帧时间戳

    public int mTouchType;
    public int mTouchX;
    public int mTouchY;

    public int mFPS;                    // 帧率
    public int mFlow;                   // 流量
    public int mEncFPS;

    public long mFeelDelay;             // 耗时
    public long mSDKDelay;
    public long mServerDelay;

    public VideoShowRealTimeInfo() {}

    /**
     * The third argument is stored as the frame timestamp, and every other field keeps its default
     * of zero.
     */
    public VideoShowRealTimeInfo(int type, int len, long seq) {
        mFrameType = type;
        mFrameSize = len;
        mFrameTimestamp = seq;
    }

    /**
     * The order is int, int, long, then six ints, then three longs; reading an int where a long
     * was written misaligns every later field.
     */
    protected VideoShowRealTimeInfo(Parcel in) {
        mFrameType = in.readInt();
        mFrameSize = in.readInt();
        mFrameTimestamp = in.readLong();
        mTouchType = in.readInt();
        mTouchX = in.readInt();
        mTouchY = in.readInt();
        mFPS = in.readInt();
        mFlow = in.readInt();
        mEncFPS = in.readInt();
        mFeelDelay = in.readLong();
        mSDKDelay = in.readLong();
        mServerDelay = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFrameType);
        dest.writeInt(mFrameSize);
        dest.writeLong(mFrameTimestamp);
        dest.writeInt(mTouchType);
        dest.writeInt(mTouchX);
        dest.writeInt(mTouchY);
        dest.writeInt(mFPS);
        dest.writeInt(mFlow);
        dest.writeInt(mEncFPS);
        dest.writeLong(mFeelDelay);
        dest.writeLong(mSDKDelay);
        dest.writeLong(mServerDelay);
    }

    /**
     * Parcelable requires this object, and Android calls it to rebuild single instances and sized
     * arrays from a Parcel.
     */
    public static final Creator<VideoShowRealTimeInfo> CREATOR = new Creator<VideoShowRealTimeInfo>() {
        @Override
        public VideoShowRealTimeInfo createFromParcel(Parcel in) {
            return new VideoShowRealTimeInfo(in);
        }

        @Override
        public VideoShowRealTimeInfo[] newArray(int size) {
            return new VideoShowRealTimeInfo[size];
        }
    };
}

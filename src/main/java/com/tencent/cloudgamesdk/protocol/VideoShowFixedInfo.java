/*
 * Carries the video width and height plus a device ID and name across Android Parcels.
 * writeToParcel and the Parcel constructor that CREATOR uses must keep the same field order, two
 * ints then two strings, or the values land in the wrong fields.
 */
package com.tencent.cloudgamesdk.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包括分辨率（视频尺寸）、设备信息等，不会随时间变化
 */
public class VideoShowFixedInfo implements Parcelable {

    public int mWidth;
    public int mHeight;

    public String mDeviceID;

    public String mDeviceName;

    public VideoShowFixedInfo() {}

    /**
     * Reads the fields in the exact order writeToParcel writes them, so a new field must go at the
     * same position in both.
     */
    protected VideoShowFixedInfo(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
        mDeviceID = in.readString();
        mDeviceName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mDeviceID);
        dest.writeString(mDeviceName);
    }

    public static final Creator<VideoShowFixedInfo> CREATOR = new Creator<VideoShowFixedInfo>() {
        @Override
        public VideoShowFixedInfo createFromParcel(Parcel in) {
            return new VideoShowFixedInfo(in);
        }

        @Override
        public VideoShowFixedInfo[] newArray(int size) {
            return new VideoShowFixedInfo[size];
        }
    };

}

/*
 * Carries a width and height pair that can cross Android components in a Parcel and can serve as a
 * hash key.
 */
package com.tencent.cloudgamesdk.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of the remote video in pixels; two infos are equal when their sizes are.
 */
public class VideoInfo implements Parcelable {
    public int mWidth;
    public int mHeight;

    public VideoInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoInfo && ((VideoInfo) o).mWidth == mWidth && ((VideoInfo) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal sizes give equal hashes; for example 720 x 1280 hashes
        // to 720*31 + 1280 = 23600.
        return mWidth * 31 + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so width is read first, in the order
            // writeToParcel wrote the two ints.
            return new VideoInfo(in.readInt(), in.readInt());
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}

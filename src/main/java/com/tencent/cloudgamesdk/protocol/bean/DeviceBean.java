/*
 * Holds one remote device's identifiers, its TCP, UDP and WebSocket addresses and its size, and
 * passes them between Android components as a Parcelable. Fields are set only by the constructor
 * and read through getters. Width and height have no getters and appear only in toString and the
 * parcel.
 */
package com.tencent.cloudgamesdk.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The remote device of a session and the server addresses that reach it.
 */
public class DeviceBean implements Parcelable {
    private String deviceid;
    private String controlkey;
    private String identity;
    private String tcpUrl;
    private String udpUrl;
    private String webSocketUrl;
    private int width;
    private int height;

    public DeviceBean(String deviceid, String controlkey, String identity, String tcpUrl, String udpUrl,
                      String webSocketUrl, int width, int height) {
        this.deviceid = deviceid;
        this.controlkey = controlkey;
        this.identity = identity;
        this.tcpUrl = tcpUrl;
        this.udpUrl = udpUrl;
        this.webSocketUrl = webSocketUrl;
        this.width = width;
        this.height = height;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getControlkey() {
        return controlkey;
    }

    public String getIdentity() {
        return identity;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public String getUdpUrl() {
        return udpUrl;
    }

    public String getWebSocketUrl() {
        return webSocketUrl;
    }

    @Override
    public String toString() {
        // controlkey is left out of the log text; the size prints as width x height, for example
        // 720x1280.
        return "DeviceBean{deviceid=" + deviceid + ", identity=" + identity + ", tcp=" + tcpUrl + ", udp=" + udpUrl
                + ", ws=" + webSocketUrl + ", " + width + "x" + height + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the argument order in createFromParcel, because a Parcel
        // holds values by position only.
        dest.writeString(deviceid);
        dest.writeString(controlkey);
        dest.writeString(identity);
        dest.writeString(tcpUrl);
        dest.writeString(udpUrl);
        dest.writeString(webSocketUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            // Reads the six strings and then the two ints in the order they were written;
            // arguments are evaluated left to right, so each value lands in the matching
            // constructor parameter.
            return new DeviceBean(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}

package com.tencent.cloudgamesdk.player;

/** One ADTS AAC frame as received. */
public class AudioFrame {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

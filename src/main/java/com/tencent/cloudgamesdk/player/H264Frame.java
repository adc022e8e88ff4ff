/*
 * Wraps an H.264 buffer and reads its NAL unit type from the byte after a three- or four-byte
 * start code; the TYPE_ constants name some of those values.
 */
package com.tencent.cloudgamesdk.player;

public class H264Frame extends Frame {
    public static final int TYPE_NAL = 0;

    public static final int TYPE_SLICE = 1;
    public static final int TYPE_SLICE_DPA = 2;
    public static final int TYPE_SLICE_DPB = 3;
    public static final int TYPE_SLICE_DPC = 4;
    public static final int TYPE_SLICE_IDR = 5;

    public static final int TYPE_SEI = 6;
    public static final int TYPE_SPS = 7;
    public static final int TYPE_PPS = 8;

    public H264Frame(byte[] data) {
        super(data);
    }

    public H264Frame(byte[] data, int length) {
        super(data, length);
    }

    public int getType() {
        int type = 0;
        byte[] nal = new byte[5];

        // Yields 0 when the buffer is under 5 bytes or when neither index 2 nor index 3 holds
        // 0x01, and index 2 is checked first. Example: 00 00 00 01 67 has 0x01 at index 3, so the
        // type is 0x67 & 0x1F = 7, which is TYPE_SPS.
        if (getLength() >= 5) {
            System.arraycopy(getData(), 0, nal, 0, 5);
            if (nal[2] == 0x01) {
                type = 0x1F & nal[3];
            } else if (nal[3] == 0x01){
                type = 0x1F & nal[4];
            }
        }
        return type;
    }
}

/*
 * Encodes a record that mixes fixed-width numbers with one string: an int, a byte, a
 * length-prefixed label, an int, a byte and an int, read back in the same order. Because the label
 * sits in the middle, the three fields after it only line up when its prefix matches the bytes
 * that follow.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NamedRecord implements Codec {

    public int sequence; // Record 4 bytes
    /**
     * Starts at zero like the other numeric fields, and is written as a single byte.
     */
    public byte flag = (byte) 0; // Record 1 bytes
    public byte[] label = new byte[32]; // Record 32 bytes
    public int count; // Record 4 bytes
    public byte mode = (byte) 0; // Record 1 bytes
    public int timestamp; // Record 4 bytes


    @Override
    public void write(ByteWriter dst, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        dst.writeInt(sequence);


        dst.write(flag);


        // The label's length is reserved here and back-patched after its text and terminator.
        int iPosLabelLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosLabelStart = dst.getPosition();
        int iLabelLen = CStringUtil.strlen(label); // get non-padding string length of fixed char array
        // 31 text bytes is the most the 32-byte label accepts.
        if (iLabelLen >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(label, iLabelLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        // For example, a label "id" is written as prefix 3 followed by i, d and 0.
        dst.writeIntAt(dst.getPosition() - iPosLabelStart, iPosLabelLen);


        dst.writeInt(count);


        dst.write(mode);


        dst.writeInt(timestamp);

    }

    @Override
    public void read(ByteReader src, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        sequence = src.readInt();


        flag = src.readByte();


        // The prefix includes the terminator, matching what write patches in.
        int iLabelLen = src.readLength();
        if (iLabelLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // An existing buffer is reused when big enough; otherwise it is grown to the exact length,
        // up to 32.
        if (iLabelLen > label.length) {
            if (iLabelLen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                label = new byte[iLabelLen];
            }
        }
        if (1 > iLabelLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(label, iLabelLen);
        if (label[iLabelLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Any earlier zero byte makes strlen + 1 fall short of the prefix, so that input is
        // rejected.
        if (iLabelLen != CStringUtil.strlen(label) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        // Reading resumes right after the label's terminator.
        count = src.readInt();


        mode = src.readByte();


        timestamp = src.readInt();

    }
}

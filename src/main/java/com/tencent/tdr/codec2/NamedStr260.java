/*
 * Encodes an int index followed by a label, stored as a 4-byte size and then the label's bytes
 * plus a zero terminator, and decodes it back. On write, the size slot is skipped and filled in
 * after the label is written. On read, the size must fit the remaining buffer and agree with where
 * the label's first zero falls.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NamedStr260 implements Codec {
    public int index;
    public byte[] label = new byte[260];

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        stream.writeInt(this.index);

        int usedOff = stream.getPosition();
        // reserve room for the length prefix, filled in after the string
        stream.skip(4);
        int dataOff = stream.getPosition();
        int len = CStringUtil.strlen(this.label);
        // 259 characters is the longest label allowed, giving a stored size of 260, which matches
        // the read cap.
        if (len >= 260) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        stream.writeBytes(this.label, len);
        byte zero = 0;
        stream.write(zero);
        stream.writeIntAt(stream.getPosition() - dataOff, usedOff);
    }

    @Override
    public void read(ByteReader stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        this.index = stream.readInt();
        // The size includes the terminator, so an empty label is stored as 1. A size of 0 or below
        // is rejected after the buffer check.
        int usedSize = stream.readInt();


        int strlen = usedSize;
        if (strlen > stream.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A size larger than the current array may grow it up to 260 bytes. A smaller size reuses
        // the array and leaves bytes beyond the size untouched.
        if (strlen > this.label.length) {
            if (strlen > 260) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.label = new byte[strlen];
        }
        if (1 > strlen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        stream.readBytes(this.label, strlen);
        if (0 != this.label[strlen - 1]) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // "x\0" with size 2 passes. A label with an inner zero, such as "x\0y\0" with size 4,
        // fails here because the first zero gives length 1.
        if (strlen != CStringUtil.strlen(this.label) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

/*
 * Encodes a single zero-terminated byte string of at most 31 characters behind a 4-byte size that
 * counts the terminator, and decodes it back. Writing skips the size slot, writes the bytes and a
 * zero, then fills the slot with the number of bytes since the slot. Reading checks the size
 * against the remaining buffer, the 32-byte cap and the position of the first zero.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StrBuf32 implements Codec {
    public byte[] data = new byte[32];

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }


        int usedOff = stream.getPosition();
        // reserve room for the length prefix, filled in after the string
        stream.skip(4);
        int dataOff = stream.getPosition();
        int len = CStringUtil.strlen(this.data);
        // A 31-character string stores size 32, the largest size the reader accepts.
        if (len >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        stream.writeBytes(this.data, len);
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

        // No int precedes the size here, so the stream must be positioned at the size slot itself.
        int usedSize = stream.readInt();


        int strlen = usedSize;
        if (strlen > stream.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // The array grows to the stored size, up to 32 bytes. A smaller size reuses it and leaves
        // the later bytes as they were.
        if (strlen > this.data.length) {
            if (strlen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.data = new byte[strlen];
        }
        // A size of 0 or a negative size fails here. The smallest valid encoding is size 1, a lone
        // zero for the empty string.
        if (1 > strlen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        stream.readBytes(this.data, strlen);
        if (0 != this.data[strlen - 1]) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // "ok\0" with size 3 passes, but "o\0k\0" with size 4 fails because the scan stops at the
        // first zero and gives length 1.
        if (strlen != CStringUtil.strlen(this.data) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

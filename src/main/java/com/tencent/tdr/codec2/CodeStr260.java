/*
 * Serializes a 4-byte code followed by a length-prefixed, zero-terminated byte string of at most
 * 259 characters, and parses the same layout back. The writer reserves the length slot, writes the
 * text and its terminator, then back-patches the slot with the number of bytes written. The reader
 * accepts that count only after checking it against the remaining buffer and against where the
 * text's own terminator falls.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class CodeStr260 implements Codec {
    public int code;
    public byte[] text = new byte[260];

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        // A version of 0 or above 1 becomes 1, so only a negative version reaches the check below
        // and throws.
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        stream.writeInt(this.code);

        int usedOff = stream.getPosition();
        // reserve room for the length prefix, filled in after the string
        stream.skip(4);
        int dataOff = stream.getPosition();
        // The limit is len of 259 or less, so that text plus terminator fits 260 bytes; "abc"
        // writes 3 bytes plus a zero, and the prefix becomes 4.
        int len = CStringUtil.strlen(this.text);
        if (len >= 260) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        stream.writeBytes(this.text, len);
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

        this.code = stream.readInt();
        int usedSize = stream.readInt();


        int strlen = usedSize;
        if (strlen > stream.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // The array may grow up to 260 bytes. A smaller size reuses the current array and leaves
        // its bytes past the size as they were.
        if (strlen > this.text.length) {
            if (strlen > 260) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.text = new byte[strlen];
        }
        if (1 > strlen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        stream.readBytes(this.text, strlen);
        // The size counts the terminator, so the last byte read must be zero and no earlier byte
        // may be zero. "ab\0" with size 3 passes; "a\0b\0" with size 4 fails below because the
        // first zero gives length 1.
        if (0 != this.text[strlen - 1]) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (strlen != CStringUtil.strlen(this.text) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

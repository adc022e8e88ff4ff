/*
 * Encodes a one-byte kind followed by a length-prefixed, zero-terminated label of at most 127
 * characters. Write reserves a 4-byte slot, writes the bytes and terminator, and then fills in the
 * slot with the span it actually wrote. Read checks that length against the remaining input and
 * the 128-byte limit, and then checks that the terminator is both present and the first zero in
 * the label.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Small header plus a medium null-terminated string (medium limit: 128 bytes).
*/
public class MediumString implements Codec {
    public byte kind;
    public byte label[] = new byte[128];

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.write(kind);
        // Remembers where the length slot starts so writeIntAt can go back and fill it in later.
        int lenPos = writer.getPosition();
        // reserve 4 bytes for the length, filled in once the string is written
        writer.skip(4);
        int lenBasisPos = writer.getPosition();
        int len = CStringUtil.strlen(label);
        // At most 127 characters are allowed, which leaves room for the terminator within the
        // 128-byte limit.
        if (len >= 128) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);

        writer.writeBytes(label, len);
        writer.write((byte) 0);
        // The stored length is the distance from just after the slot to the current position. For
        // example a 3-character label writes 3 bytes plus the zero, so the slot holds 4.
        writer.writeIntAt(writer.getPosition() - lenBasisPos, lenPos);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        kind = reader.readByte();

        int len = reader.readInt();
        // A length larger than the unread input is rejected before any bytes are copied.
        if (len > reader.remaining()) throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        if(len > label.length){
            if(len > 128) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            label = new byte[len];
        }
        // A zero or negative length fails here, because even an empty label needs its one
        // terminator byte.
        if (len < 1) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);

        reader.readBytes(label, len);
        // the length must include the trailing '\0'.
        if (!(label[len-1] == 0)) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        // The first zero must be the last byte. For example the bytes 'a',0,0 with length 3 give
        // strlen 1, and 1 + 1 is not 3, so they are rejected.
        if (!(len == (CStringUtil.strlen(label) + 1))) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }
}

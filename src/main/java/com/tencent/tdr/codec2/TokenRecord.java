/*
 * Encodes a short zero-terminated token with a length prefix, then a byte kind, then a nested
 * FiveIntRecord detail, and read decodes the same sequence. The token buffer is 17 bytes, so at
 * most 16 characters plus the terminator travel, and read rejects prefixes above 17.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TokenRecord implements Codec {

    public byte[] token;
    public byte kind;
    public FiveIntRecord detail;

    /**
     * detail is created here so that read can decode into it directly.
     */
    public TokenRecord() {
        token = new byte[17];
        detail = new FiveIntRecord();
    }

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The 4-byte length prefix is back-filled after the bytes and terminator are written.
        int off1, size1, i1;
        off1 = writer.getPosition();
        writer.skip(4);
        size1 = writer.getPosition();
        // For token "abcd", strlen is 4, so five bytes are written after the gap and the prefix
        // back-filled at off1 becomes 5.
        i1 = CStringUtil.strlen(token);
        if (i1 >= 17) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(token, i1);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - size1, off1);
        writer.write(kind);
        detail.write(writer, cutver);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int i1 = reader.readInt();
        if (i1 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        // A prefix up to 17 fits the default buffer; a larger allocation only happens if a caller
        // swapped in a shorter array.
        if (i1 > token.length) {
            if (i1 > 17) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            token = new byte[i1];
        }
        if (1 > i1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(token, i1);
        if (token[i1 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Besides ending in zero, the token must contain no earlier zero, so the prefix must equal
        // strlen plus one.
        if (i1 != CStringUtil.strlen(token) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        kind = reader.readByte();
        detail.read(reader, cutver);
    }

}

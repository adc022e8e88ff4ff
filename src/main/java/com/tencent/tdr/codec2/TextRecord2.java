/*
 * Encodes one zero-terminated string as a 4-byte length prefix plus its bytes and terminator, and
 * read validates the string and copies it back into text. The prefix includes the terminator, so
 * writing "hi" produces a prefix of 3 followed by the bytes h, i and 0.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TextRecord2 implements Codec {

    public byte[] text;

    public TextRecord2() {
        text = new byte[128];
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
        i1 = CStringUtil.strlen(text);
        // Refusing 128 or more characters keeps the encoded size, with its terminator, within the
        // 128 bytes that read accepts.
        if (i1 >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(text, i1);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - size1, off1);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int i1 = reader.readInt();
        // A prefix larger than the unread bytes, above 128, or below 1 throws before text is
        // touched.
        if (i1 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        if (i1 > text.length) {
            if (i1 > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            text = new byte[i1];
        }
        if (1 > i1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(text, i1);
        if (text[i1 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // This rejects embedded zeros: prefix 3 with bytes a, 0, 0 gives strlen 1, and 1 + 1 is
        // not 3.
        if (i1 != CStringUtil.strlen(text) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }

}

/*
 * Encodes two bytes, major and minor, followed by a length-prefixed, zero-terminated string of up
 * to 32 bytes including the terminator. The read path checks the prefix against the remaining
 * input, bounds any array growth to 32, and rejects strings whose terminator is missing or comes
 * early.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TagStr32 implements Codec {
    /**
     * Both bytes are passed through as-is, with no range checks in either direction.
     */
    public byte major;
    public byte minor;
    public byte[] text = new byte[32];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        // Negative cutVer values survive normalization and throw. 0 and anything above 1 become 1.
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(major);
        writer.write(minor);
        // The length slot is reserved and later back-filled with the bytes written since startPos.
        // A strlen of 4 gives 5.
        int lengthMarkPos = writer.getPosition();
        writer.skip(4);
        int startPos = writer.getPosition();
        int length = CStringUtil.strlen(this.text);
        // The limit is 31 content bytes, so the terminator still fits within 32.
        if (length >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(this.text, length);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        this.major = reader.readByte();
        this.minor = reader.readByte();
        // The length is read immediately after the two header bytes and checked against the
        // remaining input first.
        int length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // The array grows only when the incoming length exceeds it, and never beyond 32.
        if (length > this.text.length) {
            if (length > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.text = new byte[length];
        }
        // The length must be at least 1 so there is room for the terminator, and so that length -
        // 1 below is a valid index.
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.text, length);
        // A length of 5 passes only if byte 4 is zero and bytes 0 to 3 contain no zero.
        if (this.text[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.text) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

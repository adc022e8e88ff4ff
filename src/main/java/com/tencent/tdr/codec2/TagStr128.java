/*
 * Encodes a flag byte followed by a length-prefixed, zero-terminated string of up to 128 bytes
 * including the terminator. read checks the length against the input and the terminator against
 * the content before accepting it. TagStr128Array uses it as its element type.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TagStr128 implements Codec {

    public byte flag;
    public byte[] text = new byte[128];

	@Override
	public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(this.flag);
        // The four-byte slot is skipped now and back-filled with the string size plus one. For
        // example, a strlen of 127 gives a prefix of 128, the largest allowed.
        int lengthMarkPos = writer.getPosition();
        writer.skip(4);
        int startPos = writer.getPosition();
        int length = CStringUtil.strlen(this.text);
        // A strlen of 128 or more would leave no room for the terminator within the cap, so it
        // fails before anything after the flag is written.
        if (length >= 128) {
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

        this.flag = reader.readByte();
        // The length must fit in the remaining input before it can cause an array to grow.
        int length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Growth is capped at 128, and shorter lengths reuse the existing array.
        if (length > this.text.length) {
            if (length > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.text = new byte[length];
        }
        // Zero and negative lengths fail here, since no string could carry its terminator.
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.text, length);
        // The terminator must sit at the last counted byte, and no zero may appear earlier. The
        // strlen plus 1 comparison enforces the second rule.
        if (this.text[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.text) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
	}
}

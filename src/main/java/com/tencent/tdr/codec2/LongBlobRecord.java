/*
 * Encodes a length-prefixed, zero-terminated blob of up to 102400 bytes including the terminator,
 * followed by the long stamp, and decodes them in the same order. On the wire the stamp comes
 * after the blob, even though the field is declared first.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LongBlobRecord implements Codec {
    public long stamp;
    public byte[] blob = new byte[102400];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The length slot is reserved here and back-filled after the terminator. For a strlen of
        // 10, the prefix becomes 11.
        int lengthMarkPos = writer.getPosition();
        writer.skip(4);
        int startPos = writer.getPosition();
        int length = CStringUtil.strlen(this.blob);
        if (length >= 102400) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(this.blob, length);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
        // The stamp is written after the back-fill, so it lands past the blob. read must take it
        // last to stay aligned.
        writer.writeLong(this.stamp);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // The incoming length is compared against the remaining input before any allocation. The
        // array then grows only up to 102400, and a smaller length reuses the existing array.
        if (length > this.blob.length) {
            if (length > 102400) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.blob = new byte[length];
        }
        // A zero or negative length gets past the checks above, since it is below both remaining
        // and the array size. It is rejected here, before any bytes are read.
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.blob, length);
        if (this.blob[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.blob) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        this.stamp = reader.readLong();
    }
}

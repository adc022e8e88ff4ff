/*
 * Writes a byte kind followed by a long stamp and reads them back in that order, overwriting both
 * fields. Cutver is clamped to 1 before either step, so only a negative value fails.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteLongValue implements Codec {

    public byte kind;
    public long stamp;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(kind);
        writer.writeLong(stamp);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Read order must mirror write order, byte first, because this class writes no delimiter
        // between the fields.
        kind = reader.readByte();
        stamp = reader.readLong();
    }

}

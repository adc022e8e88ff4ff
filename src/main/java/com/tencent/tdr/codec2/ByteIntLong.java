/*
 * Encodes a byte kind, an int size and a long offset in that fixed order, and read decodes the
 * same three fields in the same order, so the two methods must change together.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteIntLong implements Codec {

    public byte kind;
    public int size;
    public long offset;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        // A cutver of 0 or any value above 1 collapses to 1, so only a negative cutver such as -1
        // reaches the throw.
        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(kind);
        writer.writeInt(size);
        writer.writeLong(offset);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        kind = reader.readByte();
        size = reader.readInt();
        offset = reader.readLong();
    }

}

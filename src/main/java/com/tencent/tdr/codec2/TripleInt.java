/*
 * Encodes three ints, first, second and third, with writeInt, and reads them back in the same
 * order with readLength. Cutver is clamped to 1 when it is 0 or larger than 1, and a negative
 * cutver throws TDR_ERR_CUTVER_TOO_SMALL in both directions.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TripleInt implements Codec {

    public int first;
    public int second;
    public int third;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.writeInt(first);
        writer.writeInt(second);
        writer.writeInt(third);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        first = reader.readLength();
        second = reader.readLength();
        third = reader.readLength();
    }

}

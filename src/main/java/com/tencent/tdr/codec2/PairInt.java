/*
 * Encodes two ints, left then right, with writeInt, and decodes both with readLength in the same
 * order. Cutver is clamped to 1 unless it is negative, in which case TDR_ERR_CUTVER_TOO_SMALL is
 * thrown.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class PairInt implements Codec {

    public int left;
    public int right;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.writeInt(left);
        writer.writeInt(right);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Swapping these two reads would silently exchange the values.
        left = reader.readLength();
        right = reader.readLength();
    }

}

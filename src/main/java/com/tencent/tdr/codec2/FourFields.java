/*
 * Serializes two int offsets and then two single bytes, alpha before beta, and read decodes them
 * in exactly that order. Both methods normalize cutver first: 0 or values above 1 become 1, and a
 * negative value throws TDR_ERR_CUTVER_TOO_SMALL before anything is written or read.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class FourFields implements Codec {

    public int offsetX;
    public int offsetY;
    public byte alpha;
    public byte beta;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.writeInt(offsetX);
        writer.writeInt(offsetY);
        writer.write(alpha);
        writer.write(beta);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        offsetX = reader.readInt();
        offsetY = reader.readInt();
        alpha = reader.readByte();
        beta = reader.readByte();
    }

}

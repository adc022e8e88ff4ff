/*
 * Serializes a byte tag followed by a float weight and reads them back in the same order. Both
 * methods first normalize cutver, so 0 or anything above 1 becomes 1, and only a negative value is
 * rejected.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteFloatPair implements Codec {

    public float weight;
    public byte tag;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The wire order is tag then weight, which is the reverse of the field declarations.
        writer.write(tag);
        writer.writeFloat(weight);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        tag = reader.readByte();
        weight = reader.readFloat();
    }

}

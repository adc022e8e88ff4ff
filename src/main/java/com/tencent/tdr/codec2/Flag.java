/*
 * Encodes one 16-bit value with writeShort and decodes it with readShort, after the shared version
 * clamp: 0 or any value above 1 becomes 1, and a negative version throws.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Flag implements Codec {

    public short value;

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.writeShort(value);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        value = reader.readShort();
    }
}

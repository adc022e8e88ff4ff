/*
 * Serializes a nested token, which encodes itself, followed by a long stamp. read takes them back
 * in the same order after the same version clamp.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Trailer implements Codec {

    public LargeBuffer token = new LargeBuffer();

    public long stamp;

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // The token goes first and passes the already clamped version down, so the stamp's offset
        // depends on how many bytes the token writes.
        token.write(writer, version);
        writer.writeLong(stamp);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        token.read(reader, version);
        stamp = reader.readLong();
    }
}

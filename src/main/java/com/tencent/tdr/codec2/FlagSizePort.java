/*
 * Encodes a byte flag, an int size and a short port in a fixed order, and read restores them in
 * the same order. Cutver is normalized to 1 unless it is negative, in which case it throws.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class FlagSizePort implements Codec {

    public byte flag;
    public int size;
    public short port;

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(flag);
        writer.writeInt(size);
        writer.writeShort(port);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        flag = reader.readByte();
        // size is the only field here decoded with readLength, while its write counterpart uses
        // writeInt.
        size = reader.readLength();
        port = reader.readShort();
    }

}

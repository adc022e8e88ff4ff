/*
 * Writes one byte field to a ByteWriter and reads it back from a ByteReader, both after the same
 * version check.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * TDR struct ByteRecord2
 */
public class ByteRecord2 implements Codec {
    public byte value = 0;

    @Override
    public void write(ByteWriter writeBuf, int curVerId) throws TdrException {
        // 0 or any version above 1 is treated as 1, so only negative values fall through to the
        // throw; e.g. 7 becomes 1 while -2 is rejected.
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writeBuf.write(value);
    }

    @Override
    public void read(ByteReader readBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        value = readBuf.readByte();
    }
}

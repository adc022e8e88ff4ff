/*
 * Writes fieldA and fieldB as two ints and read fills them, in the same order, from two readLength
 * calls; both methods first map the version id to 1 or reject it.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * TDR struct PairRecord2
 */
public class PairRecord2 implements Codec {
    public int fieldA = 0;
    public int fieldB = 0;

    @Override
    public void write(ByteWriter writeBuf, int curVerId) throws TdrException {
        // e.g. a version of 5 or 0 is handled as 1, and -1 throws TDR_ERR_CUTVER_TOO_SMALL.
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writeBuf.writeInt(fieldA);
        writeBuf.writeInt(fieldB);
    }

    @Override
    public void read(ByteReader readBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        fieldA = readBuf.readLength();
        fieldB = readBuf.readLength();
    }
}

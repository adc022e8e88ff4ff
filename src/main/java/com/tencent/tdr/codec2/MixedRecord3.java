/*
 * Encodes two ints, a short and another int in that fixed order, and read takes them back in the
 * same order after the shared version check, so the two sequences must stay aligned.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * TDR struct MixedRecord3
 */
public class MixedRecord3 implements Codec {
    public int fieldA = 0;
    public int deviceId = 0;
    public short cmd = 0;
    public int reason = 0;

    @Override
    public void write(ByteWriter writeBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writeBuf.writeInt(fieldA);
        writeBuf.writeInt(deviceId);
        writeBuf.writeShort(cmd);
        writeBuf.writeInt(reason);
    }

    @Override
    public void read(ByteReader readBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Each field is overwritten as soon as its read returns, so a failure on cmd or reason
        // leaves the earlier fields already replaced.
        fieldA = readBuf.readLength();
        deviceId = readBuf.readInt();
        cmd = readBuf.readShort();
        reason = readBuf.readInt();
    }
}

/*
 * Encodes a one-byte tag followed by four shorts, shortA to shortD, and decodes them in the same
 * order. Versions 0 or above 1 become 1, and negative versions throw.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class ShortRecord implements Codec {
    public byte tag;
    public short shortA;
    public short shortB;
    public short shortC;
    public short shortD;

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        // For example, version 3 becomes 1, while version -1 is kept and rejected below.
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // The tag comes first, ahead of the four shorts, and decode depends on this order.
        writer.writeByteValue(tag);
        writer.writeShort(shortA);
        writer.writeShort(shortB);
        writer.writeShort(shortC);
        writer.writeShort(shortD);
    }

    @Override
    public void decode(TdrReader reader, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Reading the tag first keeps the following short reads aligned with what encode wrote.
        tag = reader.readByteValue();
        shortA = reader.readShort();
        shortB = reader.readShort();
        shortC = reader.readShort();
        shortD = reader.readShort();
    }
}

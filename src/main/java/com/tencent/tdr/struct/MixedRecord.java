/*
 * Encodes six fields in sequence (a byte, an int, two shorts, an int and a byte) and decodes them
 * in that identical order. Versions 0 or above 1 become 1, and negative versions throw.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class MixedRecord implements Codec {
    public byte leadingByte;
    public int firstInt;
    public short firstShort;
    public short secondShort;
    public int secondInt;
    public byte trailingByte;

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Fields are written back to back in declaration order, so moving one changes the layout
        // for every reader of this record.
        writer.writeByteValue(leadingByte);
        writer.writeInt(firstInt);
        writer.writeShort(firstShort);
        writer.writeShort(secondShort);
        writer.writeInt(secondInt);
        writer.writeByteValue(trailingByte);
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
        // The reads mirror encode one for one, so any mismatch here would misalign every later
        // field.
        leadingByte = reader.readByteValue();
        firstInt = reader.readInt();
        firstShort = reader.readShort();
        secondShort = reader.readShort();
        secondInt = reader.readInt();
        trailingByte = reader.readByteValue();
    }
}

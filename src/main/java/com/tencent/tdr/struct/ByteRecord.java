/*
 * Encodes two single bytes, firstByte then secondByte, and decodes them in the same order;
 * versions are normalized to 1, and negative ones throw.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class ByteRecord implements Codec {
    public byte firstByte;
    public byte secondByte;

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        // For example, version 0 or 7 becomes 1, while -2 stays -2 and fails the next check.
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.writeByteValue(firstByte);
        writer.writeByteValue(secondByte);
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
        // The read order must mirror the write order in encode.
        firstByte = reader.readByteValue();
        secondByte = reader.readByteValue();
    }
}

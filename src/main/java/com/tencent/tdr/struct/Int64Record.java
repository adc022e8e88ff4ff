/*
 * Encodes five long fields in fixed order, first through fifth, and decodes them in that same
 * order. Versions 0 or above 1 are treated as 1, and negative versions throw.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class Int64Record implements Codec {
    public long first;
    public long second;
    public long third;
    public long fourth;
    public long fifth;

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // This write sequence defines the wire layout, and decode must read the fields in exactly
        // this sequence.
        writer.writeLong(first);
        writer.writeLong(second);
        writer.writeLong(third);
        writer.writeLong(fourth);
        writer.writeLong(fifth);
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
        // Each read consumes the next long, so reordering these lines would shift every value.
        first = reader.readLong();
        second = reader.readLong();
        third = reader.readLong();
        fourth = reader.readLong();
        fifth = reader.readLong();
    }
}

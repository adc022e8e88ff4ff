/*
 * Serializes a count-prefixed byte block: encode writes length and then that many bytes of data,
 * and decode reads the count, checks that it lies in 0..5,000,000, and fills data to match.
 * Versions 0 or above 1 are treated as 1, and only negative versions are rejected.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class ByteArrayRecord implements Codec {
    public int length;
    /**
     * Capacity starts at the 5,000,000-byte cap, so decode normally reuses it; only the first
     * length bytes are meaningful, and later bytes keep their earlier contents.
     */
    public byte[] data = new byte[5000000];

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.writeInt(length);
        if (length < 0) {
            throw new TdrException(TdrErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (5000000 < length) {
            throw new TdrException(TdrErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Fires when data has been replaced by an array shorter than length, for example a 10-byte
        // array with length 20.
        if (data.length < length) {
            throw new TdrException(TdrErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < length; i++) {
            writer.writeByteValue(data[i]);
        }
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
        length = reader.readInt();
        if (length < 0) {
            throw new TdrException(TdrErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (5000000 < length) {
            throw new TdrException(TdrErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // The array grows to fit but never shrinks.
        if (data.length < length) {
            data = new byte[length];
        }
        for (int i = 0; i < length; i++) {
            data[i] = reader.readByteValue();
        }
    }
}

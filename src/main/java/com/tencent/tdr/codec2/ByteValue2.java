/*
 * Holds one byte and moves it to or from a stream as a single raw byte. Both methods first apply
 * the same check on n, and that check fails only for negative values.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteValue2 implements Codec {
    public byte value;

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // n of 0 or above 1 becomes 1 and n of 1 stays 1, so only a negative n reaches the throw
        // (n = -2 fails).
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        byteWriter.write(this.value);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        this.value = byteReader.readByte();
    }
}

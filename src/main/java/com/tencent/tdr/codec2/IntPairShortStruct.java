/*
 * Encodes two ints and a short in a fixed order, 4 + 4 + 2 bytes on write. Read takes them back in
 * that same order, so reordering a field means changing both methods together.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntPairShortStruct implements Codec {
    public int first;
    public int second;
    public short flags;

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // This normalizes n: 0 and anything above 1 become 1 and 1 stays, while a negative n
        // passes through unchanged and then throws TDR_ERR_CUTVER_TOO_SMALL.
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        byteWriter.writeInt(this.first);
        byteWriter.writeInt(this.second);
        byteWriter.writeShort(this.flags);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        this.first = byteReader.readLength();
        this.second = byteReader.readLength();
        this.flags = byteReader.readShort();
    }
}

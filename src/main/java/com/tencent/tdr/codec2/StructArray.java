/*
 * Encodes a one-byte count followed by that many IntPairRecord entries, each delegated to its own
 * write or read with the same cutVer. The constructor fills all 255 slots, so write and read can
 * call into any element without null checks; read replaces the array only when the count exceeds
 * its length.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StructArray implements Codec {
    public byte count;
    public IntPairRecord[] elements = new IntPairRecord[253 + 2];

    public StructArray() {
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new IntPairRecord();
        }
    }

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        writer.write(count);
        if (elements.length < count){
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < count; ++i) {
            elements[i].write(writer, cutVer);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        count = reader.readByte();
        if (elements.length < count) {
            // The fresh array is sized to count and filled before the loop, since the loop calls
            // read on each slot.
            elements = new IntPairRecord[count];
            for (int i = 0; i < count; ++i) {
                elements[i] = new IntPairRecord();
            }
        }
        for (int i = 0; i < count; ++i) {
            elements[i].read(reader, cutVer);
        }
    }
}

/*
 * Encodes an int index, a one-byte count and then that many ints, and decodes the same sequence.
 * The count is checked against the limit of 30 after it is written or read, and read grows items
 * only when the count exceeds its current length.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class CountedIntArray implements Codec {
    public int index;
    public byte count;
    public int[] items = new int[28 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        writer.writeInt(index);
        writer.write(count);
        // The index and count are already written when this check fails, so the writer holds a
        // partial record after the exception.
        if (28 + 2 < count){
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (items.length < count){
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < count; ++i) {
            writer.writeInt(items[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        index = reader.readInt();
        count = reader.readByte();
        if (28 + 2 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (items.length < count) {
            // A count of 31 or more throws above first, so any array allocated here holds at most
            // 30 ints.
            items = new int[count];
        }
        for (int i = 0; i < count; ++i) {
            items[i] = reader.readInt();
        }
    }
}

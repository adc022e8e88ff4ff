/*
 * Encodes an int count followed by that many ints from values, and decodes the same. Both
 * directions cap the count at 2000, and write also requires values to hold at least count entries.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntArray implements Codec {
    public int count;
    public int[] values = new int[1998 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        writer.writeInt(count);
        if (1998 + 2 < count){
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (values.length < count){
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < count; ++i) {
            writer.writeInt(values[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        count = reader.readInt();
        // A negative count passes this cap and the length check, and the loop then reads nothing.
        if (1998 + 2 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (values.length < count) {
            // Growth happens only when values was replaced by a shorter array, since the default
            // already holds 2000 entries.
            values = new int[count];
        }
        for (int i = 0; i < count; ++i) {
            values[i] = reader.readInt();
        }
    }
}

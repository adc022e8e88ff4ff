/*
 * Wraps a single int that write emits with writeInt and read restores with readInt, after the
 * shared cutVer normalization where 0 or any value above 1 becomes 1 and only negative values
 * throw.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Int32Box implements Codec {
    public int value;

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        writer.writeInt(value);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        value = reader.readInt();
    }
}

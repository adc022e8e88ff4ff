/*
 * Writes two bytes, low then high, and read restores them in that same order.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Struct with two byte fields written sequentially.
*/
public class BytePair implements Codec {
    public byte low;
    public byte high;

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        // Version 0 or any version above 1 becomes 1, for example 3 becomes 1, and a negative
        // version fails on the next line.
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.write(low);
        writer.write(high);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        low = reader.readByte();
        high = reader.readByte();
    }
}

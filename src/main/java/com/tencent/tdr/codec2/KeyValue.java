/*
 * Encodes a long key followed by an int value, and read takes them back in that order.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Simple key-value pair with long key and int value.
*/
public class KeyValue implements Codec {
    public long key;
    public int value;

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        // Any version other than 1 is folded to 1 if it is 0 or larger, for example 9 becomes 1; a
        // negative version throws.
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeLong(key);
        writer.writeInt(value);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        key = reader.readLong();
        value = reader.readLength();
    }
}

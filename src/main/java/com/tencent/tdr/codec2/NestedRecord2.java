/*
 * Encodes two ints, an embedded LargeBuffer and a long stamp, in that order for both write and
 * read. The nested buffer encodes itself with the normalised version, so its size decides where
 * stamp lands.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
A header-like struct with two ints, a nested LargeBuffer and a trailing long.
*/
public class NestedRecord2 implements Codec {
    public int major;
    public int minor;
    public LargeBuffer header;
    public long stamp;

    /**
     * Builds the nested buffer at construction so that both codec methods can use it directly.
     */
    public NestedRecord2(){
        header = new LargeBuffer();
    }

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(major);
        writer.writeInt(minor);

        // The buffer's bytes sit between minor and stamp; changing this order changes the wire
        // layout.
        header.write(writer, ver);

        writer.writeLong(stamp);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        major = reader.readInt();
        minor = reader.readLength();

        // Must run before stamp is read, since stamp follows the buffer's variable-sized bytes.
        header.read(reader, ver);

        stamp = reader.readLong();
    }
}

/*
 * Encodes a record as an int, an embedded LargeBuffer, five longs and a closing int. The same
 * order is used for writing and reading, and the buffer's own codec runs in the middle with the
 * normalised version passed on.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Struct with an int, a nested LargeBuffer, five longs and a trailing int.
*/
public class ExtendedRecord2 implements Codec {
    public int version;
    public LargeBuffer header;
    public long timeStart;
    public long timeEnd;
    public long ticks;
    public long offsetValue;
    public long total;
    public int flags;

    /**
     * Creates header up front so that read and write can call into it without a null check.
     */
    public ExtendedRecord2(){
        header = new LargeBuffer();
    }

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(version);
        // The nested buffer writes itself here, so its bytes sit between version and timeStart in
        // the stream.
        header.write(writer, ver);
        writer.writeLong(timeStart);
        writer.writeLong(timeEnd);
        writer.writeLong(ticks);
        writer.writeLong(offsetValue);
        writer.writeLong(total);
        writer.writeInt(flags);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        version = reader.readInt();
        // The header must be decoded at this point, before the longs, or every later field would
        // be read from the wrong offset.
        header.read(reader, ver);
        timeStart = reader.readLong();
        timeEnd = reader.readLong();
        ticks = reader.readLong();
        offsetValue = reader.readLong();
        total = reader.readLong();
        flags = reader.readInt();
    }
}

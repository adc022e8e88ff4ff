/*
 * Serializes four fields in fixed order: a 4-byte code, a single level byte, then the start and
 * end times. read takes them back in the same order, using readLength for the three int fields and
 * readByte for level. Swapping the order on either side shifts every later field. The version is
 * clamped as in the other codecs, and only negatives throw.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Header implements Codec {

    public int code;

    public byte level;

    public int startTime;

    public int endTime;

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // This order must stay matched with the reads below.
        writer.writeInt(code);
        writer.write(level);
        writer.writeInt(startTime);
        writer.writeInt(endTime);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        code = reader.readLength();
        level = reader.readByte();
        startTime = reader.readLength();
        endTime = reader.readLength();
    }
}

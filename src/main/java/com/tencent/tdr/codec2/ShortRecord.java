/*
 * Encodes a fixed eight-field-free layout of two shorts then an int, with no length or count.
 * RecordList uses it as its element type.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ShortRecord implements Codec {

    public short first;
    public short second;
    public int value;

	@Override
	public void write(ByteWriter writer, int cutVer) throws TdrException {
        // Like every codec here, this maps 0 and values above 1 to 1 and throws only for
        // negatives.
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The order first, second, value is the wire layout and must stay in step with read.
        writer.writeShort(this.first);
        writer.writeShort(this.second);
        writer.writeInt(this.value);
	}

	@Override
	public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Each field is read back in the same sequence that write uses.
        this.first = reader.readShort();
        this.second = reader.readShort();
        this.value = reader.readInt();
	}

}

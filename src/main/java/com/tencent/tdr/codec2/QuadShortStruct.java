/*
 * Encodes one tag byte followed by four shorts, A through D. Write and read use the same fixed
 * order, and no length or count is written.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class QuadShortStruct implements Codec {

    /**
     * The tag is a plain byte that this code neither interprets nor checks.
     */
    public byte tag;

    public short shortA;

    public short shortB;

    public short shortC;

    public short shortD;

	@Override
	public void write(ByteWriter writer, int cutVer) throws TdrException {
        // Normalizes cutVer: 0 or anything above 1 becomes 1, and only a negative input reaches
        // the throw.
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Any change to this order must be mirrored in read, because the layout carries no field
        // markers.
        writer.write(this.tag);
        writer.writeShort(this.shortA);
        writer.writeShort(this.shortB);
        writer.writeShort(this.shortC);
        writer.writeShort(this.shortD);
	}

	@Override
	public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The fields are read back in exactly the order write emits them.
        this.tag = reader.readByte();
        this.shortA = reader.readShort();
        this.shortB = reader.readShort();
        this.shortC = reader.readShort();
        this.shortD = reader.readShort();
	}

}

/*
 * Packs six fields in a fixed order, with tag and kind as single bytes, width and height as
 * shorts, and level and offset as ints. read uses the matching reader call for each type.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class MixedPrimitiveRecord implements Codec {

	public byte tag;
	public int level;
	public short width;
	public short height;
	public int offset;
	public byte kind;

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.write(tag);
			out.writeInt(level);
			out.writeShort(width);
			out.writeShort(height);
			out.writeInt(offset);
			out.write(kind);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// Each reader call must match its writer call in type as well as position, or every
			// later field is misaligned.
			tag = in.readByte();
			level = in.readInt();
			width = in.readShort();
			height = in.readShort();
			offset = in.readInt();
			kind = in.readByte();
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

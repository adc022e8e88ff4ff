/*
 * Writes five ints in field order, first through fifth, and reads them back with readInt in the
 * same order. The cutver handling matches the other codecs, mapping 0 and values above 1 to 1.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class FiveIntRecord implements Codec {

	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.writeInt(first);
			out.writeInt(second);
			out.writeInt(third);
			out.writeInt(fourth);
			out.writeInt(fifth);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// Each readInt consumes the value written by the matching writeInt, so reordering
			// fields on one side alone shifts every later value.
			first = in.readInt();
			second = in.readInt();
			third = in.readInt();
			fourth = in.readInt();
			fifth = in.readInt();
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

/*
 * Reads and writes two raw bytes, major then minor, after normalizing cutver the same way in both
 * directions; a negative cutver throws instead of encoding.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class BytePairRecord implements Codec {

	public byte major;
	public byte minor;

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.write(major);
			out.write(minor);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// The order must match write: major is the first byte on the wire and minor the
			// second.
			major = in.readByte();
			minor = in.readByte();
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

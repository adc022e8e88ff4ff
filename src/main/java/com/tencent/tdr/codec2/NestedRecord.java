/*
 * Writes an int number and then delegates to a nested Packet, passing along the already normalized
 * cutver so the inner record sees 1 rather than 0 or a larger value.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NestedRecord implements Codec {

	public int number;
	public Packet detail = new Packet();

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.writeInt(number);
			detail.write(out, cutver);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// number must come off the stream before detail, matching the order in write.
			number = in.readLength();
			detail.read(in, cutver);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

/*
 * Serializes a zero-terminated byte string as a 4-byte length, then the content, then the
 * terminator; the length counts the terminator. For example, "abc" followed by zeros writes length
 * 4 and then 'a','b','c',0. Reading rejects lengths below 1 or above 32, and lengths that do not
 * match the first zero byte.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteStringField implements Codec {

	public byte[] value = new byte[32];

	@Override
	public void write(ByteWriter byteWriter, int cutVer) throws TdrException {

		// A cutVer of 0 becomes 1 and larger values clamp to 1, so only negative values reach the
		// error.
		cutVer = cutVer == 0 ? 1 : cutVer;
		if (1 < cutVer) {
			cutVer = 1;
		}

		if (1 > cutVer) {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		int beginPos = byteWriter.getPosition();

		// reserve room for the length prefix, filled in after the content
		byteWriter.skip(4);
		int contentPos = byteWriter.getPosition();
		int strLen = CStringUtil.strlen(value);
		// At most 31 content bytes are allowed, so together with the terminator the field body
		// never exceeds 32 bytes.
		if (strLen >= 32) {
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
		}
		byteWriter.writeBytes(value, strLen);
		byteWriter.write((byte) 0);

		byteWriter.writeIntAt(byteWriter.getPosition() - contentPos, beginPos);

	}

	@Override
	public void read(ByteReader byteReader, int cutVer) throws TdrException {
		cutVer = cutVer == 0 ? 1 : cutVer;
		if (1 < cutVer) {
			cutVer = 1;
		}

		if (1 > cutVer) {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		int len = byteReader.readInt();
		if (len > byteReader.remaining()) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		if (len > value.length) {
			if (len > 32) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			value = new byte[len];
		}

		if (1 > len) {
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
		}

		byteReader.readBytes(value, len);
		if (0 != value[len - 1]) {
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
		}

		// A zero byte earlier in the data makes strlen shorter than len - 1, so an embedded
		// terminator is rejected.
		if (len != CStringUtil.strlen(value) + 1) {
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
		}

	}

}

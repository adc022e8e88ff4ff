/*
 * Encodes an int code followed by one C-style string of up to 255 characters. The string is
 * length-prefixed: write reserves four bytes, copies the text and a zero terminator, then stores
 * the byte count there, and read validates that count before copying.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntStringField implements Codec {

	public int code;
	public byte[] text = new byte[256];

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.writeInt(code);
			int text_len_off = out.getPosition();
			out.skip(4);
			int pos_backup = out.getPosition();
			int cp_len = CStringUtil.strlen(text);
			if (cp_len>=256) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(text, cp_len);
			out.write((byte)0);
			// The stored length counts the terminator, so an empty string is written as length 1
			// followed by a single zero byte.
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			code = in.readLength();
			int real_len = in.readInt();
			// A length beyond the remaining input fails with TDR_ERR_SHORT_BUF_FOR_READ before any
			// buffer is touched.
			if (real_len <= in.remaining()) {
				int arrlen = text.length;
				if (real_len>arrlen) {
					if (real_len>256) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						text = new byte[real_len];
					}
				}
				// Zero or negative lengths pass the checks above and are rejected here, so
				// readBytes never gets a length below 1.
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(text, real_len);
				if (text[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				if (real_len!=CStringUtil.strlen(text)+1) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
			} else {
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

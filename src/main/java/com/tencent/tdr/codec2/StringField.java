/*
 * Encodes a single C-style string of up to 255 characters as a four-byte length, the text and a
 * zero terminator, and decodes it with the same length rules.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringField implements Codec {

	public byte[] text = new byte[256];

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// The length slot is skipped first and filled by writeIntAt once the text and
			// terminator are out; "hi" yields 3.
			int text_len_off = out.getPosition();
			out.skip(4);
			int pos_backup = out.getPosition();
			int cp_len = CStringUtil.strlen(text);
			if (cp_len>=256) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(text, cp_len);
			out.write((byte)0);
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			int real_len = in.readInt();
			if (real_len <= in.remaining()) {
				int arrlen = text.length;
				// The buffer grows only for lengths above the current array and is capped at 256,
				// so a length of 300 with enough input remaining throws TDR_ERR_STR_LEN_TOO_BIG.
				if (real_len>arrlen) {
					if (real_len>256) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						text = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(text, real_len);
				// A final byte other than zero, or a zero earlier than the final byte, means the
				// prefix and text disagree and fails with TDR_ERR_STR_LEN_CONFLICT.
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

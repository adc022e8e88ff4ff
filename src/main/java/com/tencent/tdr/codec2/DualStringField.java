/*
 * Encodes two C-style strings, each as a 4-byte length followed by its bytes and a zero
 * terminator. write back-patches each length after copying the text, and read checks each length
 * against the remaining input, the 64-byte limit and the terminator position.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class DualStringField implements Codec {

	public byte[] firstText = new byte[64];
	public byte[] secondText = new byte[64];

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// Remember where the length goes and skip past it, because the length is only known
			// once the terminator is written; for "abc" the patched value is 4.
			int text_len_off = out.getPosition();
			out.skip(4);
			int pos_backup = out.getPosition();
			int cp_len = CStringUtil.strlen(firstText);
			// A 64-byte buffer holds at most 63 characters plus the terminator.
			if (cp_len>=64) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(firstText, cp_len);
			out.write((byte)0);
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
			text_len_off = out.getPosition();
			out.skip(4);
			pos_backup = out.getPosition();
			cp_len = CStringUtil.strlen(secondText);
			if (cp_len>=64) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(secondText, cp_len);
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
				int arrlen = firstText.length;
				// The array is replaced by one of exactly real_len bytes only when the incoming
				// string is longer than the current buffer and still within 64 bytes. Otherwise
				// the existing buffer is reused, and bytes past the new terminator keep their old
				// contents.
				if (real_len>arrlen) {
					if (real_len>64) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						firstText = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(firstText, real_len);
				if (firstText[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				// With the last byte already checked to be zero, this requires strlen to count
				// exactly real_len - 1 bytes, so the string must end at the final byte and nowhere
				// earlier.
				if (real_len!=CStringUtil.strlen(firstText)+1) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
			} else {
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			real_len = in.readInt();
			if (real_len <= in.remaining()) {
				int arrlen = secondText.length;
				if (real_len>arrlen) {
					if (real_len>64) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						secondText = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(secondText, real_len);
				if (secondText[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				if (real_len!=CStringUtil.strlen(secondText)+1) {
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

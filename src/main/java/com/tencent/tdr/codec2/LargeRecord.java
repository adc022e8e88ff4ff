/*
 * Serializes a flat record mixing ints, bytes and three length-prefixed C strings of at most 31
 * characters each. The wire order is code, label, mode, seven ints from scale to stride, note,
 * flag, extra, caption and total. read walks the same order, so adding or moving a field means
 * changing both methods in step. Each string uses the same reserve-then-patch length scheme on
 * write and the same bounds and terminator checks on read.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LargeRecord implements Codec {

	public int code;
	public byte[] label = new byte[32];
	public byte mode;
	public int scale;
	public int depthUnit;
	public int height;
	public int depth;
	public int rank;
	public int level;
	public int stride;
	public byte[] note = new byte[32];
	public byte flag;
	public int extra;
	public byte[] caption = new byte[32];
	public int total;

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		// A cutver of 0 or above 1 becomes 1, and only a negative value reaches the
		// TDR_ERR_CUTVER_TOO_SMALL branch.
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			out.writeInt(code);
			// The label length is patched in after writing, so for a 5-character label the four
			// reserved bytes end up holding 6.
			int text_len_off = out.getPosition();
			out.skip(4);
			int pos_backup = out.getPosition();
			int cp_len = CStringUtil.strlen(label);
			// The 32-byte limit allows 31 characters plus the zero terminator, matching the
			// 32-byte ceiling that read enforces.
			if (cp_len>=32) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(label, cp_len);
			out.write((byte)0);
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
			// mode is a single byte between the label and the seven ints, so the offsets of
			// everything after it depend on it being exactly one write call.
			out.write(mode);
			out.writeInt(scale);
			out.writeInt(depthUnit);
			out.writeInt(height);
			out.writeInt(depth);
			out.writeInt(rank);
			out.writeInt(level);
			out.writeInt(stride);
			text_len_off = out.getPosition();
			out.skip(4);
			pos_backup = out.getPosition();
			cp_len = CStringUtil.strlen(note);
			if (cp_len>=32) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(note, cp_len);
			out.write((byte)0);
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
			out.write(flag);
			out.writeInt(extra);
			text_len_off = out.getPosition();
			out.skip(4);
			pos_backup = out.getPosition();
			cp_len = CStringUtil.strlen(caption);
			if (cp_len>=32) {
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
			}
			out.writeBytes(caption, cp_len);
			out.write((byte)0);
			out.writeIntAt(out.getPosition() - pos_backup, text_len_off);
			out.writeInt(total);
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			// code, total and the seven ints from scale to stride are read with readLength, while
			// extra uses readInt.
			code = in.readLength();
			int real_len = in.readInt();
			if (real_len <= in.remaining()) {
				int arrlen = label.length;
				// The buffer is replaced by one of exactly real_len bytes only if the incoming
				// label is longer than the current array. A shorter label reuses the buffer,
				// leaving old bytes after the new terminator.
				if (real_len>arrlen) {
					if (real_len>32) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						label = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(label, real_len);
				if (label[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				// The terminator must be the last byte and the only zero, so a label whose stored
				// length disagrees with its text is rejected.
				if (real_len!=CStringUtil.strlen(label)+1) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
			} else {
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			mode = in.readByte();
			scale = in.readLength();
			depthUnit = in.readLength();
			height = in.readLength();
			depth = in.readLength();
			rank = in.readLength();
			level = in.readLength();
			stride = in.readLength();
			real_len = in.readInt();
			if (real_len <= in.remaining()) {
				int arrlen = note.length;
				if (real_len>arrlen) {
					if (real_len>32) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						note = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(note, real_len);
				if (note[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				if (real_len!=CStringUtil.strlen(note)+1) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
			} else {
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			flag = in.readByte();
			extra = in.readInt();
			// The caption goes through the same checks as label and note: enough input, at most 32
			// bytes, at least 1, and a zero only at the end.
			real_len = in.readInt();
			if (real_len <= in.remaining()) {
				int arrlen = caption.length;
				if (real_len>arrlen) {
					if (real_len>32) {
						throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
					} else {
						caption = new byte[real_len];
					}
				}
				if (1>real_len) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
				}
                in.readBytes(caption, real_len);
				if (caption[real_len-1]!= 0) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
				if (real_len!=CStringUtil.strlen(caption)+1) {
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
				}
			} else {
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			total = in.readLength();
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

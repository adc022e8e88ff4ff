/*
 * Serializes a record made of a nested header, a version, a counted list of up to 2000 ints and a
 * counted list of up to 1000 string pairs, in that order. write emits each count before its
 * elements, and read consumes them in the same sequence, so the two methods must change together.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ArrayRecord implements Codec {

	public NamedRecord2 header = new NamedRecord2();
	public int version;
	public int count;
	public int[] values = new int[2000];
	public int itemCount;
	/**
	 * Every slot is filled in the constructor so the loops in write and read can call items[i]
	 * without a null check.
	 */
	public DualStringField[] items = new DualStringField[1000];

	public ArrayRecord() {
		for (int i=0; i<1000; i++) {
			this.items[i] = new DualStringField();
		}
	}

	@Override
	public void write(ByteWriter out, int cutver) throws TdrException {
		// Any cutver of 0 or above 1 becomes 1, so 5 encodes as version 1, while -2 stays negative
		// and reaches the throw below.
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			header.write(out, cutver);
			out.writeInt(version);
			out.writeInt(count);
			if (2000<count) {
				throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
			}
			if (values.length<count) {
				throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
			}
			for (int i=0; i<count; i++) {
				out.writeInt(values[i]);
			}
			out.writeInt(itemCount);
			if (1000<itemCount) {
				throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
			}
			if (items.length<itemCount) {
				throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
			}
			for (int i=0; i<itemCount; i++) {
				items[i].write(out, cutver);
			}
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

	@Override
	public void read(ByteReader in, int cutver) throws TdrException {
		cutver = ((cutver == 0) || (1 < cutver)) ? 1 : cutver;
		if (1<=cutver) {
			header.read(in, cutver);
			version = in.readInt();
			count = in.readLength();
			if (2000<count) {
				throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
			}
			// Reached only when values has been replaced by an array shorter than count; the new
			// array is sized exactly to count.
			if (values.length<count) {
				values = new int[count];
			}
			for (int i=0; i<count; i++) {
				values[i] = in.readLength();
			}
			itemCount = in.readLength();
			if (1000<itemCount) {
				throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
			}
			if (items.length<itemCount) {
				items = new DualStringField[itemCount];
				for (int i=0; i<itemCount; i++) {
					items[i] = new DualStringField();
				}
			}
			for (int i=0; i<itemCount; i++) {
				items[i].read(in, cutver);
			}
		} else {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
	}

}

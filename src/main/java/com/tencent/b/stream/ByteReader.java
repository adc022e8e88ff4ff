/*
 * Reads primitive values and byte runs in order from a caller-supplied array, bounded by a limit
 * rather than the array length. Each read first rejects a null buffer with TDR_ERR_ARG_IS_NULL. It
 * then throws TDR_ERR_SHORT_BUF_FOR_READ unless enough bytes lie between position and limit, and
 * only then advances position. Multi-byte values are decoded through a ByteBuffer wrapped over the
 * same array. readIntAt looks at an absolute offset without moving position.
 */
package com.tencent.b.stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteReader {

	// reads big-endian by default
	private int limit;
	/**
	 * Index of the next unread byte; reads that succeed keep it within [0, limit].
	 */
	private int position;
	private byte[] buffer;
	private boolean bigEndian;

	public ByteReader() {
		this.limit = 0;
		this.position = 0;
		this.buffer = null;
		this.bigEndian = true;
	}

	public ByteReader(byte[] bytes,int limit) {
		reset(bytes,limit);
	}

	/**
	 * Replaces the buffer managed by this reader and rewinds to its start.
	 *
	 * @param bytes
	 * @param limit
	 */
	public void  reset(byte[] bytes,int limit) {
		// A null array leaves limit at 0, so remaining() reports 0 and every read throws
		// TDR_ERR_ARG_IS_NULL before any bounds check; resetting also restores big-endian order.
		this.buffer = bytes;
		this.position = 0;
		this.limit = 0;
		this.bigEndian = true;

		if(null != buffer) {
			 this.limit = limit;
		}
	}

	public int getPosition() {
		return this.position;
	}

	public int remaining() {
		return limit-position;
	}


	public byte readByte() throws TdrException {
		return readByteStrict();
	}

	public byte readByteStrict() throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < 1 - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		return buffer[position++];
	}

	public short readShort() throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < 2 - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		short val = bigEndian ?
				ByteBuffer.wrap(buffer,position,2).order(ByteOrder.BIG_ENDIAN).getShort()
				:ByteBuffer.wrap(buffer,position,2).order(ByteOrder.LITTLE_ENDIAN).getShort();
		position += 2;
		return val;
	}

	public int readInt() throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		// Example: with limit 10 and position 8, 4 - 2 = 2 > 0, so the read throws and position
		// stays 8.
		if(0 < 4 - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		int val = bigEndian ?
				ByteBuffer.wrap(buffer,position,4).order(ByteOrder.BIG_ENDIAN).getInt()
				: ByteBuffer.wrap(buffer,position,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		position += 4;
		return val;
	}


	public int readLength() throws TdrException {
		return readInt();
	}

	public int readUInt32() throws TdrException {
		return readInt();
	}


	public long readLong() throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < 8 - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		//Java 读 long是8字节
		long val = bigEndian ?
				ByteBuffer.wrap(buffer,position,8).order(ByteOrder.BIG_ENDIAN).getLong()
				: ByteBuffer.wrap(buffer,position,8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		position += 8;
		return val;
	}

	public float readFloat() throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < 4 - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		// Unlike the other multi-byte reads, the float is always decoded big-endian, whatever
		// bigEndian holds.
		float val =  ByteBuffer.wrap(buffer,position,4).order(ByteOrder.BIG_ENDIAN).getFloat();
		position += 4;
		return val;
	}

	public void readBytes(byte bytes[],int len) throws TdrException {
		// A len larger than the destination is also reported as TDR_ERR_ARG_IS_NULL, and an empty
		// destination is rejected even when len is 0.
		if(null == buffer || null == bytes || len > bytes.length) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(bytes == null || bytes.length==0) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < len - (limit-position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		for(int i=0;i<len;++i) {
			bytes[i] = buffer[position++];
		}
	}

	public int readIntAt(int pos) throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}

		// The bound is measured from pos rather than from the current position, and position is
		// left unchanged, so an earlier field can be inspected without losing the read position.
		if(0 < 4 - (limit-pos)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}

		int val = bigEndian ?
				ByteBuffer.wrap(buffer,pos,4).order(ByteOrder.BIG_ENDIAN).getInt()
				: ByteBuffer.wrap(buffer,pos,4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return val;
	}
}

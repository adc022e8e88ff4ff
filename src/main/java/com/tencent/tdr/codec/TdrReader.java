/*
 * Reads big-endian primitives and byte runs from the array it is given, not a copy. A cursor
 * starts at 0 and stops at a limit set by setBuffer. Each read throws TDR_ERR_ARG_IS_NULL when no
 * array is set, then TDR_ERR_SHORT_BUF_FOR_READ when fewer bytes than needed lie between cursor
 * and limit. It moves the cursor only after both checks pass, so a failed read leaves the position
 * unchanged. readByteValue and readCount only forward to readByte and readInt. peekInt reads at an
 * index given by the caller and leaves the cursor alone.
 */
package com.tencent.tdr.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TdrReader {
	private byte[] buffer;
	private int position;
	private int limit;
	/**
	 * The no-arg constructor and setBuffer both set this to true, and nothing in the class changes
	 * it, so the little-endian branches below are not taken here.
	 */
	private boolean bigEndian;
	 
	public TdrReader() {
		buffer = null;
		position = 0;
		limit = 0;
		bigEndian = true;
	}
	
	public TdrReader(byte[] buffer, int size) {
		setBuffer(buffer, size);
	}
	
	/**
	 * This resets the cursor and byte order for reuse. The caller's size becomes the limit as
	 * given, and a null array leaves the limit at 0.
	 */
	public void setBuffer(byte[] buffer, int size) {
		this.buffer = buffer;
		this.position = 0;
		this.limit = 0;
		bigEndian= true;
		if (null != this.buffer) {
			this.limit = size;
		}
	}
	
	public int getPosition() {
		return this.position;
	}
	
	/**
	 * This is how many bytes remain before the limit; for example, with limit 10 and position 4 it
	 * is 6.
	 */
	public int getRemaining() {
		return this.limit - this.position;
	}
	
	public byte readByteValue() throws TdrException {
		return readByte();
	}
	
	public byte readByte() throws TdrException {
		if(null == this.buffer) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 1;
		if(size > (this.limit - this.position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		return this.buffer[this.position++];
	}
	
	public short readShort() throws TdrException {
		if(null == this.buffer) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 2;
		if(size > (this.limit - this.position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		short value = 0;
		if(bigEndian) {
			// The wrap starts at the current cursor, so getShort decodes exactly the two bytes at
			// position and position+1.
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.BIG_ENDIAN).getShort();
		}else {
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.LITTLE_ENDIAN).getShort();
		}
		this.position += size;
		return value;
	}
	
	public int readInt() throws TdrException {
		if(null == this.buffer) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 4;
		if(size > (this.limit - this.position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		int value = 0;
		if(bigEndian) {
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.BIG_ENDIAN).getInt();
		}else {
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}
		this.position += size;
		return value;
	}
	
	public int readCount() throws TdrException {
		return readInt();
	}
	
	public long readLong() throws TdrException {
		if(null == this.buffer) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 8;
		if(size > (this.limit - this.position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		long value = 0;
		if(bigEndian) {
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.BIG_ENDIAN).getLong();
		}else {
			value = ByteBuffer.wrap(this.buffer, this.position, size).order(ByteOrder.LITTLE_ENDIAN).getLong();
		}
		this.position += size;
		return value;
	}
	
	/**
	 * This throws TDR_ERR_ARG_IS_NULL also when size exceeds bytes.length or bytes is empty, so
	 * even a zero-length read into an empty array fails. On success it fills bytes[0..size) and
	 * advances the cursor by size.
	 */
	public void readBytes(byte[] bytes, int size) throws TdrException {
		if(null == this.buffer || null==bytes || size > bytes.length) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		
		if(bytes==null || bytes.length ==0) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		
		if(size > (this.limit - this.position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		
		
		for(int i = 0; i < size; ++i) {
			bytes[i] = this.buffer[this.position++];
		}
	}
	
	/**
	 * The parameter hides the field, so the bounds check and the wrap use the caller's index, and
	 * the cursor stays where it was. For example, with limit 10, peekInt(6) decodes bytes 6 to 9,
	 * while peekInt(7) throws TDR_ERR_SHORT_BUF_FOR_READ.
	 */
	public int peekInt(int position) throws TdrException
	{
		if(null == this.buffer) {
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 4;
		if(size > (limit - position)) {
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
		}
		if(bigEndian) {
			return ByteBuffer.wrap(this.buffer, position, size).order(ByteOrder.BIG_ENDIAN).getInt();
		}else {
			return ByteBuffer.wrap(this.buffer, position, size).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}
	}
}

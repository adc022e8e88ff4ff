/*
 * Writes primitives and byte runs into the array it is given, up to a limit, always in
 * ByteBuffer's default big-endian order. Each write throws TDR_ERR_ARG_IS_NULL without an array,
 * then TDR_ERR_SHORT_BUF_FOR_WRITE when the bytes left before the limit are too few. It moves the
 * cursor only after those checks. advance and writeIntAt work as a pair: advance reserves bytes at
 * the cursor, and writeIntAt later fills them with a value known only after more data is written,
 * such as a length prefix.
 */
package com.tencent.tdr.codec;

import java.nio.ByteBuffer;

public class TdrWriter {
	private byte[] buffer;
	private int position;
	private int limit;  
	
	/**
	 * Only the two-argument constructor calls this, so the target array cannot be changed after
	 * construction.
	 */
	private void setBuffer(byte[] buffer, int size) {
		this.buffer = buffer;
		position = 0;
		this.limit = 0;
		if (null != this.buffer) {
			this.limit = size;
		}
	}
	
	public TdrWriter() {
		buffer = null;
		position = 0;
		this.limit = 0;
	}
	
	public TdrWriter(byte[] buffer, int size) {
		setBuffer(buffer, size);
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Unlike the writes, this does not check for a null array. It leaves the skipped bytes holding
	 * whatever the array already had, so a caller reserving space must fill it later with
	 * writeIntAt.
	 */
	public void advance(int size) throws TdrException {
		if(this.position > this.limit) {  
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}else {  
			if(size > (this.limit - this.position)) {
				throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
			}else {
				this.position += size;
			}
		}
	}
 
	public void writeByteValue(byte value) throws TdrException {
		this.writeByte(value);
	}
	
	public void writeByte(byte value) throws TdrException {
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 1;
		if(size > (limit - this.position)){
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		this.buffer[this.position++] = value;
	}
 
	public void writeShort(short value) throws TdrException{
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 2;
		if(size > (limit - this.position)){
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		
		// The temporary ByteBuffer is big-endian, so for example (short)258 is stored as 0x01 then
		// 0x02.
		byte[] array = ByteBuffer.allocate(size).putShort(value).array();
		for(byte b: array) {
			this.buffer[this.position++] = b;
		}
	}
	 
	public void writeInt(int value) throws TdrException{
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 4;
		if(size > (limit - this.position)){
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		
		// For example, 258 is stored as 0x00 0x00 0x01 0x02, with the most significant byte first.
		byte[] array = ByteBuffer.allocate(size).putInt(value).array();
		for(byte b: array) {
			this.buffer[this.position++] = b;
		}
	}
 
	
	public void writeLong(long value) throws TdrException {
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 8;
		if(size > (limit - this.position)){
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		byte[] array = ByteBuffer.allocate(size).putLong(value).array();
		for(byte b: array) {
			this.buffer[this.position++] = b;
		}

	}
 
	/**
	 * The value array must hold at least size bytes; only space in the target buffer is checked.
	 */
	public void writeBytes(byte[] value, int size) throws TdrException {
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		
		if(size > (this.limit - this.position)){
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE); 
		}
		for(int i = 0; i < size; ++i){
			this.buffer[this.position++] = value[i]; 
		}
	}
	
	// writes an int at the given position without moving the write position
	public void writeIntAt(int value, int position) throws TdrException {
		if(null == this.buffer){
			throw new TdrException(TdrErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		final int size = 4;
		// The room check counts from the given index rather than the cursor, so a prefix reserved
		// earlier with advance always passes it.
		if(size > (this.limit - position)){ 
			throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		} 
		byte[] array = ByteBuffer.allocate(size).putInt(value).array();
		for(byte b: array) {
			this.buffer[position++] = b;
		}
	}
}

/*
 * Writes primitives and byte runs in order into a caller-supplied array, up to a limit; it is the
 * counterpart of ByteReader. Each write checks for a null buffer and for enough room between
 * position and limit before touching the array, so a write that fails leaves position unchanged.
 * Multi-byte values are serialized through a newly allocated ByteBuffer, which is big-endian by
 * default, and copied byte by byte. skip and writeIntAt together let a caller reserve a slot and
 * fill it in later, as ByteStringField does with its length prefix.
 */
package com.tencent.b.stream;

import java.nio.ByteBuffer;

public class ByteWriter {

	private byte[] buffer;
	private int position;
	private int limit;

	/**
	 * Only the constructor calls this; a null array keeps limit at 0, so every write fails.
	 */
	private void  reset(byte[] bytes,int limit){
		this.buffer = bytes;
		this.position = 0;
		this.limit = 0;
		if(buffer!=null) {
			this.limit = limit;
		}
	}
	
	public ByteWriter() {
		this.buffer = null;
		this.position = 0;
		this.limit = 0;
	}

	public ByteWriter(byte[] bytes,int limit) {
		reset(bytes,limit);
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Moves past len bytes without writing them, so the array keeps its old contents there.
	 * Example: with limit 16 and position 14, skip(4) throws because 4 > 2.
	 */
	public void skip(int len) throws TdrException {
		if (this.position > this.limit) {
			throw new TdrException(
					ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		} else if (len > (this.limit - this.position)) {
			throw new TdrException(
					ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		this.position += len;
	}

	public void write(byte aByte) throws TdrException {
		writeByte(aByte);
	}

	public void writeByte(byte aByte) throws TdrException {
		if (null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if (0 < 1 - (limit - position)) {
			throw new TdrException(
					ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		buffer[position++] = aByte;
	}

	public void writeShort(short val) throws TdrException {
		if (null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if (0 < 2 - (limit - position)) {
			throw new TdrException(
					ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		byte[] toWrite = ByteBuffer.allocate(2).putShort(val).array();
		for (byte towrite : toWrite) {
			buffer[position++] = towrite;
		}
	}

	public void writeInt(int val) throws TdrException {
        if (null == buffer) {
            throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
        }

        // Example: with limit 8 and position 6, 4 - 2 = 2 > 0, so the write is refused.
        if (0 < 4 - (limit - position)) {
            throw new TdrException(
                    ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
        }

        byte[] toWrite = ByteBuffer.allocate(4).putInt(val).array();
        for (byte towrite : toWrite) {
            buffer[position++] = towrite;
        }
    }

    public void writeLong(long val) throws TdrException {
        if (null == buffer) {
            throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
        }

        if (0 < 8 - (limit - position)) {
            throw new TdrException(
                    ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
        }

        byte[] toWrite = ByteBuffer.allocate(8).putLong(val).array();
        for (byte towrite : toWrite) {
            buffer[position++] = towrite;
        }
    }

    public void writeFloat(float val) throws TdrException {
        if (null == buffer) {
            throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
        }

        if (0 < 4 - (limit - position)) {
            throw new TdrException(
                    ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
        }

        byte[] toWrite = ByteBuffer.allocate(4).putFloat(val).array();
        for (byte towrite : toWrite) {
            buffer[position++] = towrite;
        }
    }


	public void writeBytes(byte[] src, int len) throws TdrException {
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < len - (limit - position)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		for(int i=0;i<len;++i) {
			buffer[position++] = src[i];
		}
	}
	
	/**
	 * Overwrites 4 bytes at an absolute offset without moving position; the bound is checked from
	 * pos, so pos must lie at least 4 bytes before limit.
	 */
	public void writeIntAt(int val,int pos) throws TdrException{
		if(null == buffer) {
			throw new TdrException(ErrorCode.TDR_ERR_ARG_IS_NULL);
		}
		if(0 < 4 - (limit - pos)) {
			throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_WRITE);
		}
		byte[] write = ByteBuffer.allocate(4).putInt(val).array();
		for(byte w : write) {
			buffer[pos] = w;
			++pos;
		}
	}
}

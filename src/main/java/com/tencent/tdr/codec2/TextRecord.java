/*
 * Encodes a single zero-terminated text of at most 31 bytes. On the stream it is a 4-byte length,
 * the bytes and one zero byte. write reserves the length slot and fills it in afterwards. read
 * checks the length against the remaining input, the 32-byte cap, the minimum of 1, a zero at the
 * end and strlen plus one.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TextRecord implements Codec {

	public TextRecord()
	{
		this.text = new byte[32];

	}
	public byte[] text ;
	
	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		int lenPos1 = writer.getPosition();
		writer.skip(4);
		int begPos1 = writer.getPosition();
		int size1 = CStringUtil.strlen(this.text);
		// A strlen of 31 is the largest accepted, leaving room for the terminator in 32 bytes.
		if(size1 >= 32)
		{
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
		}
		writer.writeBytes(this.text, size1);
		writer.write((byte)0);
		int lenValue1 = (writer.getPosition() - begPos1);
		writer.writeIntAt(lenValue1, lenPos1);
	}

	@Override
	public void read(ByteReader reader, int version) throws TdrException {
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		do {
			int lenSize = reader.readInt();
			// This rejects a stored length larger than the input left, before any bytes are taken.
			if (lenSize > reader.remaining())
			{
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			if (lenSize > this.text.length)
			{
				if (lenSize > 32)
				{
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
				}
				else
				{
					this.text = new byte[lenSize];
				}
			}
			// A zero or negative length is rejected before readBytes, so lenSize - 1 below stays a
			// valid index.
			if (1 > lenSize)
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
			}
			reader.readBytes(this.text, lenSize);
			if (0 != this.text[lenSize - 1])
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
			// A stored length of 4 passes only when strlen of the filled array is 3.
			if (lenSize != (CStringUtil.strlen(this.text) + 1))
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
		} while (false);
	}

}

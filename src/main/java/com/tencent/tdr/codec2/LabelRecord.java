/*
 * Encodes a zero-terminated label of at most 15 bytes, followed by a short. On the stream the
 * label is a 4-byte length, the label bytes, and one zero byte. write reserves the length slot
 * first and fills it in once the bytes are out. read checks the length against the remaining
 * input, the 16-byte capacity, the minimum of 1 and the terminator before it accepts the label.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LabelRecord implements Codec {

	public LabelRecord()
	{
		this.label = new byte[16];

	}
	public byte[] label ;
	
	public short extra;
	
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
		int size1 = CStringUtil.strlen(this.label);
		// The largest strlen accepted is 15, so the 15 bytes plus the terminator fill the 16-byte
		// field.
		if(size1 >= 16)
		{
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
		}
		writer.writeBytes(this.label, size1);
		writer.write((byte)0);
		// This counts the label bytes plus the zero, measured from just after the reserved slot.
		int lenValue1 = (writer.getPosition() - begPos1);
		writer.writeIntAt(lenValue1, lenPos1);
		writer.writeShort(this.extra);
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
			if (lenSize > reader.remaining())
			{
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			if (lenSize > this.label.length)
			{
				if (lenSize > 16)
				{
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
				}
				else
				{
					this.label = new byte[lenSize];
				}
			}
			// A zero or negative length gets past the earlier checks and is rejected here, before
			// it could be used as a read size or index.
			if (1 > lenSize)
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
			}
			reader.readBytes(this.label, lenSize);
			if (0 != this.label[lenSize - 1])
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
			// The length must equal strlen plus one, so a label that strlen counts as 3 needs a
			// stored length of exactly 4.
			if (lenSize != (CStringUtil.strlen(this.label) + 1))
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
		} while (false);
		do
		{
			this.extra =  reader.readShort();
		}while(false);
	}

}

/*
 * Encodes a byte kind, four int fields and two zero-terminated strings: name, holding up to 31
 * bytes, and note, holding up to 63. write sends the ints with writeInt and sends each string as a
 * 4-byte length, its bytes and a zero byte. It fills each length in with writeIntAt once that
 * string is out. read takes the ints with readLength and applies the same checks to each string as
 * the other string records: remaining input, capacity, minimum length 1, a zero at the end, and
 * strlen plus one. The field order in read must match the order in write.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class MixedRecord implements Codec{

	public MixedRecord()
	{
		// These sizes are the capacities that write enforces (size below 32 and 64) and that read
		// caps the stored lengths at.
		this.name = new byte[32];
		this.note = new byte[64];

	}
	public byte kind;
	
	public int first;
	
	public int second;
	
	public int third;
	
	public int fourth;
	
	public byte[] name ;
	
	public byte[] note ;
	
	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		writer.write(this.kind);
		writer.writeInt(this.first);
		writer.writeInt(this.second);
		writer.writeInt(this.third);
		writer.writeInt(this.fourth);
		// reserve the length prefix, fill it in after the string
		int lenPos1 = writer.getPosition();
		writer.skip(4);
		int begPos1 = writer.getPosition();
		int size1 = CStringUtil.strlen(this.name);
		// A name that strlen counts as 31 is the longest accepted, which fills 32 bytes with its
		// terminator.
		if(size1 >= 32)
		{
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
		}
		writer.writeBytes(this.name, size1);
		writer.write((byte)0);
		// For a name that strlen counts as 5, this stores 6, covering the bytes and the zero.
		int lenValue1 = (writer.getPosition() - begPos1);
		writer.writeIntAt(lenValue1, lenPos1);
		// The second string starts right after the first, with its own reserved slot and a limit
		// of 64.
		int lenPos2 = writer.getPosition();
		writer.skip(4);
		int begPos2 = writer.getPosition();
		int size2 = CStringUtil.strlen(this.note);
		if(size2 >= 64)
		{
			throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
		}
		writer.writeBytes(this.note, size2);
		writer.write((byte)0);
		int lenValue2 = (writer.getPosition() - begPos2);
		writer.writeIntAt(lenValue2, lenPos2);
	}

	@Override
	public void read(ByteReader reader, int version) throws TdrException {
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		do
		{
			this.kind=  reader.readByte();
		}while(false);
		do
		{
			// The four int fields are written with writeInt but read back with readLength.
			this.first= reader.readLength();
		}while(false);
		do
		{
			this.second= reader.readLength();
		}while(false);
		do
		{
			this.third= reader.readLength();
		}while(false);
		do
		{
			this.fourth= reader.readLength();
		}while(false);
		do {
			int lenSize = reader.readInt();
			if (lenSize > reader.remaining())
			{
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			// Growth happens only when the array is shorter than the stored length. Lengths above
			// 32 throw TDR_ERR_STR_LEN_TOO_BIG instead.
			if (lenSize > this.name.length)
			{
				if (lenSize > 32)
				{
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
				}
				else
				{
					this.name = new byte[lenSize];
				}
			}
			// A zero or negative length is refused here, so the index lenSize - 1 below is never
			// below 0.
			if (1 > lenSize)
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
			}
			reader.readBytes(this.name, lenSize);
			if (0 != this.name[lenSize - 1])
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
			// An earlier zero inside name makes strlen plus one smaller than lenSize, and that
			// throws TDR_ERR_STR_LEN_CONFLICT.
			if (lenSize != (CStringUtil.strlen(this.name) + 1))
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
		} while (false);
		do {
			int lenSize = reader.readInt();
			if (lenSize > reader.remaining())
			{
				throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
			}
			// The note length is checked the same way, against its own cap of 64.
			if (lenSize > this.note.length)
			{
				if (lenSize > 64)
				{
					throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
				}
				else
				{
					this.note = new byte[lenSize];
				}
			}
			if (1 > lenSize)
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
			}
			reader.readBytes(this.note, lenSize);
			if (0 != this.note[lenSize - 1])
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
			if (lenSize != (CStringUtil.strlen(this.note) + 1))
			{
				throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
			}
		} while (false);
	}

}

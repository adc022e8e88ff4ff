/*
 * Encodes two ints followed by a flag byte, in that order. Both methods clamp the version to 1 and
 * reject negative versions.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class PairRecord implements Codec{

	public PairRecord()
	{

	}
	public int first;
	
	public int second;
	
	public byte flag;
	
	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		// Version 0 or any version above 1 becomes 1; a negative version stays negative and
		// throws.
		int curr = (version == 0 || version > 1) ? 1 : version;
		if (1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		writer.writeInt(this.first);
		writer.writeInt(this.second);
		writer.write(this.flag);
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
			this.first=  reader.readInt();
		}while(false);
		do
		{
			this.second=  reader.readInt();
		}while(false);
		do
		{
			this.flag=  reader.readByte();
		}while(false);
	}

}

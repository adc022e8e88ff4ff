/*
 * Encodes a long timestamp followed by an int code. write sends them with writeLong and writeInt,
 * and read takes them back with readLong and readLength.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TimestampRecord implements Codec {

	public TimestampRecord()
	{

	}
    public long timestamp;
	
	public int  code;

	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		// Any version above 1, or 0, is treated as 1; a negative one is rejected below.
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		writer.writeLong(this.timestamp);
		writer.writeInt(this.code);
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
			this.timestamp=  reader.readLong();
		}while(false);
		do
		{
			this.code= reader.readLength();
		}while(false);
	}

}

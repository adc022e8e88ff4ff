/*
 * Encodes one byte field through the Codec write and read pair. Both methods clamp the requested
 * version to 1 and refuse negative versions before touching the stream.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteRecord implements Codec {

	public ByteRecord()
	{

	}
	public byte value;
	
	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		// Versions 0 and 3 both become 1, and version 1 stays 1. A negative version such as -2 is
		// kept, and the check below throws TDR_ERR_CUTVER_TOO_SMALL for it.
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		writer.write(this.value);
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
			this.value=  reader.readByte();
		}while(false);
	}

}

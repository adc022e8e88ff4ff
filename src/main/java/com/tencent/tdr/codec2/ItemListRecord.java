/*
 * Encodes a count followed by that many TagStr32 entries, each handled with the clamped version.
 * write sends the count with writeInt, and read takes it with readLength. Both methods reject
 * counts above 50 before touching the entries.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ItemListRecord implements Codec{

	public ItemListRecord()
	{
		// Filling all 50 slots ahead of time lets read decode any accepted count into existing
		// objects without allocating.
		this.items = new TagStr32[50];
		for(int i = 0; i < items.length; ++i)
		{
			this.items[i] = new TagStr32();
		}
	}
	public int count;
	
	public TagStr32[] items;
	
	@Override
	public void write(ByteWriter writer, int version) throws TdrException {
		int curr  =  (version == 0 || version > 1 ) ?  1 : version ;
		if(1 > curr)
		{
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		writer.writeInt(this.count);
		if(50 < count)
		{
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}
		if(this.items.length < this.count)
		{
			throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
		}
		for(int i = 0; i < this.count; ++i)
		{
			this.items[i].write(writer, curr);
		}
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
			this.count=  reader.readLength();
		}while(false);
		// A count of 51 or more throws TDR_ERR_REFER_SURPASS_COUNT here, before any entry is read.
		if(50 < count)
		{
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}
		// This branch replaces the array only when items holds fewer than count objects, for
		// example after the field was assigned a shorter array.
		if(this.items.length < this.count)
		{
			this.items = new TagStr32[this.count];
			for(int i = 0; i < this.items.length; ++i)
			{
				this.items[i] = new TagStr32();
			}
		}
		for(int i = 0; i < this.count; ++i)
		{
			this.items[i].read(reader, curr);
		}
	}

}

/*
 * Encodes a header of majorVersion, minorVersion and count, followed by count LargeRecord entries
 * in order, each using the normalized cutVer. The constructor preallocates 100 entries, and reads
 * reuse them; the version ints are carried as data and do not affect decoding.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class SubItemList implements Codec {

	public int majorVersion;
	public int minorVersion;
	public int count;
	public LargeRecord[] items = new LargeRecord[100];
	
	public SubItemList() {
		for (int i=0 ; i<100 ; ++i ) {
			items[i] = new LargeRecord();
		}	
	}
	@Override
	public void write(ByteWriter byteWriter, int cutVer) throws TdrException {
	

		// A cutVer of 0 or above 1 is treated as 1, and only negative values throw
		// TDR_ERR_CUTVER_TOO_SMALL.
		cutVer = cutVer==0 ? 1 : cutVer;
		if( 1 < cutVer ) {
			cutVer = 1;
		}
		
		if ( 1 > cutVer ) {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}

		byteWriter.writeInt( majorVersion );
		byteWriter.writeInt( minorVersion );
		// All three header ints are written before count is range-checked, so a rejected count
		// still leaves 12 bytes in the writer.
		byteWriter.writeInt( count );

		if ( 100 < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}

		if ( items.length < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
		}
		for (int i = 0; i < count; ++i ) {
			items[i].write(byteWriter,cutVer);
		}
	}

	@Override
	public void read(ByteReader byteReader, int cutVer) throws TdrException {
		cutVer = cutVer == 0 ? 1 : cutVer;
		if( 1 < cutVer ) {
			cutVer = 1;
		}
		
		if ( 1 > cutVer ) {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
		majorVersion = byteReader.readInt();
		minorVersion = byteReader.readInt();
		count = byteReader.readLength();
		if ( 100 < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}
		// Reached only if items was replaced by a shorter array, because the default holds 100 and
		// larger counts are rejected above.
		if ( items.length < count ) {
			items = new LargeRecord[count];
			for (int i=0 ; i< count ; ++i ) {
				items[i] = new LargeRecord();
			}
 		}
		for (int i = 0; i < count; ++i) {
			items[i].read(byteReader,cutVer);
		}
	}

}

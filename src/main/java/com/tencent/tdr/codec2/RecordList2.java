/*
 * Encodes a count followed by that many FlagSizePort entries, each written or read in order with
 * the normalized cutVer. The constructor creates all 200 entries up front, and reads reuse them,
 * so repeated reads overwrite the same objects.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class RecordList2 implements Codec {
	
	public int count;
	public FlagSizePort[] items = new FlagSizePort[200];

	public RecordList2 () {
		for ( int i=0 ;i<200 ;++i) {
			items[i] = new FlagSizePort();
		}
	}
	
	@Override
	public void write(ByteWriter byteWriter, int cutVer) throws TdrException {
		cutVer = cutVer==0 ? 1 : cutVer;
		if( 1 < cutVer ) {
			cutVer = 1;
		}
		
		if ( 1 > cutVer ) {
			throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
		}
		// The count is emitted before its range checks, so a count over 200 still leaves its 4
		// bytes in the writer when the exception is thrown.
		byteWriter.writeInt( count );

		if ( 200 < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}
		
		if ( items.length < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
		}
		for ( int i=0 ;i< count ; ++i) {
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

		// A negative count passes both checks and reads no entries.
		count = byteReader.readLength();
		if ( 200 < count ) {
			throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
		}
		if ( items.length < count ) {
			items = new FlagSizePort[count];
			for (int i=0 ; i< count ; ++i ) {
				items[i] = new FlagSizePort();
			}
		}
		for (int i=0 ; i<count ; ++i) {
			items[i].read(byteReader,cutVer);
		}
	}

}

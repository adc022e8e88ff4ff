/*
 * Encodes an int count, that many data bytes and a trailing long value. Both directions reject a
 * count below 0 or above 200000. The data array is preallocated at 200000 bytes, so read replaces
 * it only when it has been set to something shorter than count.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Variable-length array pairing int+byte data with trailing long value.
Units: count holds number of valid bytes, max 200000
*/
public class VarBytes implements Codec {
    public int count;
    public byte data[] = new byte[200000];
    public long value;

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(count);
        // The count is already written when these checks run, and a failure stops before any data
        // bytes go out.
        if (count < 0 ) throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        if (count > 200000 ) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        // Only the first count bytes of data are sent, so the array may be longer than count but
        // not shorter.
        if (data.length < count) throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        for(int i = 0; i < count; ++i){
            writer.write(data[i]);
        }
        writer.writeLong(value);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        count = reader.readInt();

        if (count < 0) throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        if (count > 200000) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        // A buffer that is already long enough is reused, so bytes past count keep their earlier
        // contents.
        if (data.length < count) data = new byte[count];
        for(int i = 0 ; i < count; ++i){
            data[i] = reader.readByte();
        }
        // Value follows the data bytes, so it can only be read after exactly count bytes have been
        // consumed.
        value = reader.readLong();
    }
}

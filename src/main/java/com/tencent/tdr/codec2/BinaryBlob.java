/*
 * Encodes a tag and a byte array of which only the first count bytes are meaningful: write emits
 * tag, count and then each byte, and read consumes them in the same order. The payload array
 * starts at 200000 bytes, and read replaces it only when an incoming count exceeds its current
 * length.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Array of bytes with an integer tag field.
Units: count holds number of valid bytes, max 200000
*/
public class BinaryBlob implements Codec {
    public int tag;
    public int count;
    public byte payload[] = new byte[200000];

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        // A version of 0 or above 1 is treated as 1, so ver 7 becomes 1; a negative ver is left
        // unchanged and rejected on the next line.
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(tag);
        writer.writeInt(count);
        if (count > 200000 ) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        // Only the first count bytes of payload are sent, so the array may be longer than count
        // but never shorter.
        if (payload.length < count) throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);

        for(int i = 0 ; i < count; ++i){
            writer.write(payload[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        tag = reader.readLength();
        count = reader.readLength();
        if (count > 200000 ) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        // If the array is long enough it is reused, so bytes past count keep whatever an earlier
        // read or caller left there.
        if (payload.length < count) payload = new byte[count];

        for(int i = 0; i < count; ++i){
            payload[i] = reader.readByte();
        }
    }
}

/*
 * Encodes up to 20 longs as an int count followed by count values, and read reverses this. The
 * count must lie in 0..20 on both sides: a negative count throws TDR_ERR_MINUS_REFER_VALUE and one
 * above 20 throws TDR_ERR_REFER_SURPASS_COUNT. values starts with 20 slots, so the length checks
 * only matter if a caller replaces the array.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LongArrayRecord implements Codec {

    public int count;
    public long[] values;

    public LongArrayRecord() {
        values = new long[20];
    }

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.writeInt(count);
        if (0 > count) {
            throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (20 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }

        if (values.length < count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }

        // Only the first count entries are emitted; for example, count 3 writes values[0],
        // values[1] and values[2] and ignores the other 17 slots.
        for (int i = 0; i < count; i++) {
            writer.writeLong(values[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        count = reader.readInt();
        if (0 > count) {
            throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (20 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }

        if (values.length < count) {
            values = new long[count];
        }

        // Entries from index count upward keep whatever an earlier read or a caller left there.
        for (int i = 0; i < count; i++) {
            values[i] = reader.readLong();
        }
    }

}

/*
 * Writes and reads one 4-byte int after normalising the version as the other codecs do: 0 or
 * anything above 1 becomes 1, and a negative version throws.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntHolder implements Codec {
    public int value;

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Any int value is accepted unchecked.
        stream.writeInt(this.value);
    }

    @Override
    public void read(ByteReader stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        this.value = stream.readInt();
    }
}

/*
 * Serializes a count followed by two int arrays of that many elements each, all of firstValues and
 * then all of secondValues, and reads the same layout back. The count is capped at 200 on both
 * paths. A count of 3 takes 4 + 12 + 12 = 28 bytes.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntArrays implements Codec {
    public int count;
    public int[] firstValues = new int[200];
    public int[] secondValues = new int[200];

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        stream.writeInt(this.count);
        if (200 < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Only the first count elements are written, and any extra capacity in the array is
        // ignored.
        if (this.firstValues.length < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        // A negative count passes both checks and writes no elements; the read side behaves the
        // same way.
        for (int idx = 0; idx < this.count; ++idx) {
            stream.writeInt(this.firstValues[idx]);
        }
        if (200 < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (this.secondValues.length < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int idx = 0; idx < this.count; ++idx) {
            stream.writeInt(this.secondValues[idx]);
        }
    }

    @Override
    public void read(ByteReader stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The count read from the stream drives both loops, so it is bounded before any array is
        // touched.
        this.count = stream.readInt();
        if (200 < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Arrays grow but never shrink. With the default 200 slots and the cap above, reallocation
        // happens only if a smaller array was assigned to the field. Elements past count keep
        // their previous values.
        if (this.firstValues.length < this.count) {
            this.firstValues = new int[this.count];
        }
        for (int idx = 0; idx < this.count; ++idx) {
            this.firstValues[idx] = stream.readInt();
        }
        if (200 < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (this.secondValues.length < this.count) {
            this.secondValues = new int[this.count];
        }
        for (int idx = 0; idx < this.count; ++idx) {
            this.secondValues[idx] = stream.readInt();
        }
    }
}

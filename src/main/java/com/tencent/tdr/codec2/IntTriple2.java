/*
 * Writes and reads exactly three ints in index order, with no count on the wire, after the usual
 * cutVer normalization that rejects negative versions.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntTriple2 implements Codec {
    public int[] values = new int[3 /* values-count */];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The loop bound is fixed at three rather than values.length. The array must therefore
        // hold at least three entries, or indexing fails.
        for (int i = 0; i < 3 /* values-count */; i++) {
            writer.writeInt(this.values[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        for (int i = 0; i < 3 /* values-count */; i++) {
            // The existing array is filled in place, so anyone holding a reference to values sees
            // the decoded numbers.
            this.values[i] = reader.readLength();
        }
    }

}

/*
 * Writes width, height and depth as three ints in order, and read fills them in that same order.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Three int fields written sequentially.
*/
public class TripleInt2 implements Codec {
    public int width;
    public int height;
    public int depth;

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        // A version of 0 or above 1 is taken as 1, for example 4 becomes 1, and a negative version
        // throws next.
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(width);
        writer.writeInt(height);
        writer.writeInt(depth);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        // Fields must be read in the order they were written, or the values shift into the wrong
        // fields.
        width = reader.readLength();
        height = reader.readLength();
        depth = reader.readLength();
    }
}

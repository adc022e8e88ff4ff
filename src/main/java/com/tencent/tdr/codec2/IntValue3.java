/*
 * Writes and reads a single int field using the shared version check.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Minimal struct with a single int member.
*/
public class IntValue3 implements Codec {
    public int code;

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        // Version 0 or above 1 is treated as 1, and a negative version is rejected.
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(code);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        code = reader.readInt();
    }
}

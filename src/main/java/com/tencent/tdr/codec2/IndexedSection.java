/*
 * Writes an int index followed by a nested LargeBuffer section, and reads them back the same way.
 * The already normalized cutver is passed on to the section, so nested encoding sees the same
 * version.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IndexedSection implements Codec {

    public int index;
    public LargeBuffer section;

    /**
     * The section is created here so that read can decode into it without a null check.
     */
    public IndexedSection() {
        section = new LargeBuffer();
    }

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.writeInt(index);
        section.write(writer, cutver);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        index = reader.readInt();
        section.read(reader, cutver);
    }

}

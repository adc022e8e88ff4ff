/*
 * Encodes a header followed by a body whose layout is chosen by the header's cmd value, then
 * overwrites the first four bytes of the encoding with the total byte length of header plus body.
 * Reading checks that stored length against the bytes remaining, then decodes the header and lets
 * the body decode by the same cmd.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Composite implements Codec {
    public MixedRecord3 header = new MixedRecord3();
    public StructRegistry body = new StructRegistry();

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int lenRef = stream.getPosition();
        int base = stream.getPosition();
        this.header.write(stream, cutVer);
        // The body's layout depends on header.cmd, so the header must be written before the
        // body.
        short n = this.header.cmd;
        this.body.encode(n, stream, cutVer);
        // The length is measured from the start of the header, so a 10-byte header and a 30-byte
        // body store 40.
        stream.writeIntAt(stream.getPosition() - base, lenRef);
    }

    @Override
    public void read(ByteReader stream, int cutVer) throws TdrException {
        // Reads the stored total at the current position, so a truncated buffer is rejected before
        // any field is decoded.
        int bufLength = stream.readIntAt(stream.getPosition() + 0);
        if (stream.remaining() < bufLength) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        this.header.read(stream, cutVer);
        short n = this.header.cmd;
        this.body.decode(n, stream, cutVer);
    }
}

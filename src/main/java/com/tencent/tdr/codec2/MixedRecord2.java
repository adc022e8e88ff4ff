package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * The record is seven bytes on the wire: tag (1), number (4), code (2). Reordering the fields in
 * either method breaks the match with the other.
 */
public class MixedRecord2 implements Codec {

    public byte tag; // Record 1 bytes
    public int number; // Record 4 bytes
    public short code; // Record 2 bytes


    @Override
    public void write(ByteWriter dst, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        dst.write(tag);


        dst.writeInt(number);


        dst.writeShort(code);

    }

    @Override
    public void read(ByteReader src, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        tag = src.readByte();


        number = src.readInt();


        code = src.readShort();

    }
}

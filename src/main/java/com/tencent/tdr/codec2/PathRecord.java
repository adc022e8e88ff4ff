/*
 * Encodes a single zero-terminated path as one length-prefixed string and decodes it back with the
 * same checks.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class PathRecord implements Codec {

    /**
     * The 260-byte buffer allows at most 259 text bytes plus the terminator.
     */
    public byte[] path = new byte[260]; // Record 260 bytes


    @Override
    public void write(ByteWriter dst, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Reserves the 4-byte prefix, then patches it once the path text and terminator are
        // written.
        int iPosPathLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosPathStart = dst.getPosition();
        int iPathLen = CStringUtil.strlen(path); // get non-padding string length of fixed char array
        if (iPathLen >= 260) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(path, iPathLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        // The prefix counts the terminator, so a 12-byte path gives 13.
        dst.writeIntAt(dst.getPosition() - iPosPathStart, iPosPathLen);

    }

    @Override
    public void read(ByteReader src, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // This prefix must cover the terminator and fit in the remaining input.
        int iPathLen = src.readLength();
        if (iPathLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A buffer that is big enough is reused; otherwise it is grown to the exact incoming
        // length, and anything above 260 is refused.
        if (iPathLen > path.length) {
            if (iPathLen > 260) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                path = new byte[iPathLen];
            }
        }
        if (1 > iPathLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(path, iPathLen);
        if (path[iPathLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The only zero allowed is the final byte, so a prefix of 13 needs exactly 12 non-zero
        // bytes before it.
        if (iPathLen != CStringUtil.strlen(path) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

    }
}

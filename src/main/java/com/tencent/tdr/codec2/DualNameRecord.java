/*
 * Encodes two zero-terminated names as consecutive length-prefixed strings and decodes them in the
 * same order. Each name has a 32-byte buffer, so write accepts at most 31 text bytes and read
 * accepts a prefix of at most 32, terminator included.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class DualNameRecord implements Codec {

    /**
     * Both buffers start zero-filled. read may grow one to the exact incoming length, up to 32.
     */
    public byte[] first = new byte[32]; // Record 32 bytes
    public byte[] second = new byte[32]; // Record 32 bytes


    /**
     * Writes first, then second, each as a 4-byte length followed by text and terminator.
     */
    @Override
    public void write(ByteWriter dst, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The four prefix bytes are reserved now and patched once the text length is known.
        int iPosFirstLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosFirstStart = dst.getPosition();
        int iFirstLen = CStringUtil.strlen(first); // get non-padding string length of fixed char array
        if (iFirstLen >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(first, iFirstLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        // The patched value is text plus terminator, so "bob" gives 4.
        dst.writeIntAt(dst.getPosition() - iPosFirstStart, iPosFirstLen);


        // second uses the same steps and cap as first.
        int iPosSecondLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosSecondStart = dst.getPosition();
        int iSecondLen = CStringUtil.strlen(second); // get non-padding string length of fixed char array
        if (iSecondLen >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(second, iSecondLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosSecondStart, iPosSecondLen);

    }

    /**
     * Reads first and then second, with every check finishing on one name before the next prefix
     * is read.
     */
    @Override
    public void read(ByteReader src, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int iFirstLen = src.readLength();
        // The remaining-input check runs before any buffer is allocated.
        if (iFirstLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A buffer that is big enough is reused; a smaller one is replaced by an exact-size array,
        // and prefixes above 32 are refused.
        if (iFirstLen > first.length) {
            if (iFirstLen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                first = new byte[iFirstLen];
            }
        }
        // Even an empty name carries a terminator, so a prefix below one is invalid.
        if (1 > iFirstLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(first, iFirstLen);
        if (first[iFirstLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Rejects any zero byte before the last one: a prefix of 4 must hold exactly three
        // non-zero bytes and a zero.
        if (iFirstLen != CStringUtil.strlen(first) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        int iSecondLen = src.readLength();
        if (iSecondLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iSecondLen > second.length) {
            if (iSecondLen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                second = new byte[iSecondLen];
            }
        }
        if (1 > iSecondLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(second, iSecondLen);
        if (second[iSecondLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iSecondLen != CStringUtil.strlen(second) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

    }
}

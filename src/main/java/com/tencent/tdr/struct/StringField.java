/*
 * Serializes one zero-terminated byte string with a length prefix. Encode reserves the prefix,
 * writes the text and a terminator, then fills in the count. Decode checks the declared count
 * against the remaining input, the 1,024 limit and the terminator before accepting it.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.CStringUtil;
import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class StringField implements Codec {
    /**
     * Starts at 1,024 bytes, the largest length decode accepts, so it is normally reused.
     */
    public byte[] content = new byte[1024];

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        int lengthPos = writer.getPosition();
        writer.advance(4);
        int dataStart = writer.getPosition();
        int strLen = CStringUtil.cStringLength(content);
        // Rejecting 1,024 or more keeps the text plus its terminator within 1,024 bytes.
        if (strLen >= 1024) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(content, strLen);
        writer.writeByteValue((byte) 0);
        int currentPos = writer.getPosition();
        // The count includes the terminator, so a five-byte string stores 6.
        int totalLen = currentPos - dataStart;
        writer.writeIntAt(totalLen, lengthPos);
    }

    @Override
    public void decode(TdrReader reader, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        int declaredLength = reader.readInt();
        if (declaredLength > reader.getRemaining()) {
            throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // With the default buffer, any length above 1,024 throws here; growth happens only if
        // content was replaced by a shorter array.
        if (declaredLength > content.length) {
            if (declaredLength > 1024) {
                throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            content = new byte[declaredLength];
        }
        // Zero and negative lengths end here, since even an empty string carries its terminator.
        if (1 > declaredLength) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(content, declaredLength);
        if (content[declaredLength - 1] != 0) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The declared length must equal cStringLength plus one; with a declared 6 and a measured
        // 5 it passes.
        int strLen = CStringUtil.cStringLength(content) + 1;
        if (declaredLength != strLen) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

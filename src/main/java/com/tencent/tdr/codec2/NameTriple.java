/*
 * Encodes three zero-terminated strings back to back, with caps of 32, 128 and 128 bytes including
 * the terminator. Each string is framed the same way: a reserved 4-byte length, its bytes, one
 * zero, then the length is written back into the reserved slot. read walks the same three frames
 * in order and repeats the bounds, growth and terminator checks for each one. Any failure throws
 * partway through, leaving the earlier fields already updated.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NameTriple implements Codec {

    /**
     * At most 31 text bytes; longer content is rejected by write.
     */
    public byte[] first = new byte[32];

    /**
     * second and third share the 128-byte cap, so each allows 127 text bytes.
     */
    public byte[] second = new byte[128];

    public byte[] third = new byte[128];

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // reserve the length prefix, patched once the string is written
        int cutLengthPos = writer.getPosition();
        writer.skip(4);
        int cutBufPos = writer.getPosition();
        int strLen = CStringUtil.strlen(first);
        // Reaching 32 would leave no room for the terminator within the cap.
        if (strLen >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(first, strLen);
        writer.write((byte) 0);
        int cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
        // Each string gets its own prefix slot; reassigning the variables restarts the measurement
        // at the current position.
        cutLengthPos = writer.getPosition();
        writer.skip(4);
        cutBufPos = writer.getPosition();
        strLen = CStringUtil.strlen(second);
        if (strLen >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(second, strLen);
        writer.write((byte) 0);
        cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
        cutLengthPos = writer.getPosition();
        writer.skip(4);
        cutBufPos = writer.getPosition();
        strLen = CStringUtil.strlen(third);
        if (strLen >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(third, strLen);
        writer.write((byte) 0);
        cutLen = writer.getPosition() - cutBufPos;
        // Example: third "abc" stores 4, so the three strings together take 12 prefix bytes plus
        // their own lengths.
        writer.writeIntAt(cutLen, cutLengthPos);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        int cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Grows first only past a shorter replacement array, and never beyond 32.
        if (cutLen > first.length) {
            if (cutLen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            first = new byte[cutLen];
        }
        // Zero or negative lengths fail, because even an empty string carries its terminator.
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(first, cutLen);
        if (first[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int strLen = CStringUtil.strlen(first);
        // The terminator must be the first zero, so the text length is cutLen minus 1.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The second frame starts right after the first string's bytes.
        cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Same growth rule as first, now bounded by 128.
        if (cutLen > second.length) {
            if (cutLen > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            second = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(second, cutLen);
        if (second[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        strLen = CStringUtil.strlen(second);
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // The third frame repeats the checks against its own 128-byte cap.
        if (cutLen > third.length) {
            if (cutLen > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            third = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(third, cutLen);
        if (third[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        strLen = CStringUtil.strlen(third);
        // Passing here means all three frames were consumed in sequence.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

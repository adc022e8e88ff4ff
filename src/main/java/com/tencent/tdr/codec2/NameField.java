/*
 * Encodes one zero-terminated name of at most 511 text bytes as a 4-byte length prefix, followed
 * by the bytes and a trailing zero. write leaves room for the prefix, writes the string, then goes
 * back to fill in the measured length. read checks the prefix against the remaining input and the
 * 512-byte cap, copies that many bytes, and requires the terminator to sit exactly at the end.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NameField implements Codec {

    /**
     * Capacity 512 includes the terminator, so at most 511 text bytes can be written.
     */
    public byte[] name = new byte[512];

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
        int strLen = CStringUtil.strlen(name);
        if (strLen >= 512) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(name, strLen);
        writer.write((byte) 0);
        // Example: a 10-byte name writes 11 bytes after the prefix, so 11 is stored at the
        // reserved position.
        int cutLen = writer.getPosition() - cutBufPos;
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
        // A prefix larger than the unread input fails here, before any copying.
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Replaces the array only if it is shorter than the incoming length, capped at 512.
        if (cutLen > name.length) {
            if (cutLen > 512) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            name = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(name, cutLen);
        if (name[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int strLen = CStringUtil.strlen(name);
        // Rejects an earlier zero: with a prefix of 11, strlen must be exactly 10.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

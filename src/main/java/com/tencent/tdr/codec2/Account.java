/*
 * Serializes a user name, a password and a nested info value, in that order. Each of the two byte
 * strings goes out as a 4-byte length, then its bytes, then a closing zero. After the strings,
 * info encodes itself with the same version. read expects exactly that layout and throws when a
 * length exceeds the unread input or the field's limit, or disagrees with where the terminator
 * sits. Both methods clamp the version: 0 or anything above 1 becomes 1, so only a negative
 * version reaches the error.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Account implements Codec {

    /**
     * Holds up to 19 text bytes plus the terminator; write rejects a strlen of 20 or more.
     */
    public byte[] userName = new byte[20];

    public byte[] password = new byte[32];

    public TagStr128Array info = new TagStr128Array();

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        // Reached only by negative versions, since the branch above maps 0 and values over 1 to 1.
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // reserve the length prefix, patched once the string is written
        int cutLengthPos = writer.getPosition();
        writer.skip(4);
        int cutBufPos = writer.getPosition();
        int strLen = CStringUtil.strlen(userName);
        if (strLen >= 20) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(userName, strLen);
        writer.write((byte) 0);
        // Example: userName "bob" gives strLen 3, so three bytes plus the zero are written, and
        // cutLen 4 is patched into the four reserved bytes, eight bytes in all.
        int cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
        cutLengthPos = writer.getPosition();
        writer.skip(4);
        cutBufPos = writer.getPosition();
        strLen = CStringUtil.strlen(password);
        if (strLen >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(password, strLen);
        writer.write((byte) 0);
        cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
        // info comes after both strings, and read must consume it at the same point.
        info.write(writer, version);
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
        // Compared against the unread input before anything is copied, so an oversized prefix
        // fails with the short-buffer code.
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Grows the array only when a caller has replaced it with a shorter one, and never past 20
        // bytes.
        if (cutLen > userName.length) {
            if (cutLen > 20) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            userName = new byte[cutLen];
        }
        // Zero or negative lengths stop here; a valid string carries at least its terminator.
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(userName, cutLen);
        if (userName[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int strLen = CStringUtil.strlen(userName);
        // The last byte must be the first zero: a prefix of 4 needs strlen 3, so "bo" followed by
        // two zeros fails.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (cutLen > password.length) {
            if (cutLen > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            password = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(password, cutLen);
        if (password[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        strLen = CStringUtil.strlen(password);
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        info.read(reader, version);
    }
}

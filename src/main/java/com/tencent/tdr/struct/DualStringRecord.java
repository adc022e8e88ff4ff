/*
 * Serializes an int code followed by two length-prefixed, zero-terminated byte strings. Each
 * string's length slot is reserved first and filled in once the bytes and terminator are written.
 * Decode checks each slot against the remaining input, the 1,024 limit and the trailing terminator
 * before accepting it. The second string starts right after the first string's declared bytes.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.CStringUtil;
import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class DualStringRecord implements Codec {
    public int code;
    /**
     * Both buffers start at 1,024 bytes, the largest length decode accepts, so they are normally
     * reused rather than reallocated.
     */
    public byte[] firstBuffer = new byte[1024];
    public byte[] secondBuffer = new byte[1024];

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.writeInt(code);
        // Reserve the length slot now, because its value is only known after the string and
        // terminator are written.
        int firstLenPos = writer.getPosition();
        writer.advance(4);
        int firstDataStart = writer.getPosition();
        int firstStrLen = CStringUtil.cStringLength(firstBuffer);
        // A length of 1,024 or more is rejected so that the string plus its terminator never
        // exceeds 1,024 bytes.
        if (firstStrLen >= 1024) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(firstBuffer, firstStrLen);
        writer.writeByteValue((byte) 0);
        int firstCurrentPos = writer.getPosition();
        int firstTotalLen = firstCurrentPos - firstDataStart;
        // The length written back counts the terminator, so a three-byte string stores 4.
        writer.writeIntAt(firstTotalLen, firstLenPos);
        int secondLenPos = writer.getPosition();
        writer.advance(4);
        int secondDataStart = writer.getPosition();
        int secondStrLen = CStringUtil.cStringLength(secondBuffer);
        if (secondStrLen >= 1024) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(secondBuffer, secondStrLen);
        writer.writeByteValue((byte) 0);
        int secondCurrentPos = writer.getPosition();
        int secondTotalLen = secondCurrentPos - secondDataStart;
        writer.writeIntAt(secondTotalLen, secondLenPos);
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
        code = reader.readInt();
        int firstDeclaredLen = reader.readInt();
        // Compared with the unread input first; a negative length passes this check and the growth
        // check, and is caught by the minimum check below.
        if (firstDeclaredLen > reader.getRemaining()) {
            throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (firstDeclaredLen > firstBuffer.length) {
            // Lengths above 1,024 are rejected here; smaller ones grow the buffer only if it was
            // replaced by a shorter array.
            if (firstDeclaredLen > 1024) {
                throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            firstBuffer = new byte[firstDeclaredLen];
        }
        // Zero is refused because even an empty string carries its terminator.
        if (1 > firstDeclaredLen) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(firstBuffer, firstDeclaredLen);
        if (firstBuffer[firstDeclaredLen - 1] != 0) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The declared length must equal cStringLength plus one for the terminator; a declared 4
        // over bytes measured at 3 passes, and measured at 1 fails.
        int firstStrLenHint = CStringUtil.cStringLength(firstBuffer) + 1;
        if (firstDeclaredLen != firstStrLenHint) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The second string is validated exactly like the first and is read from where the first
        // one ended.
        int secondDeclaredLen = reader.readInt();
        if (secondDeclaredLen > reader.getRemaining()) {
            throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (secondDeclaredLen > secondBuffer.length) {
            if (secondDeclaredLen > 1024) {
                throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            secondBuffer = new byte[secondDeclaredLen];
        }
        if (1 > secondDeclaredLen) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(secondBuffer, secondDeclaredLen);
        if (secondBuffer[secondDeclaredLen - 1] != 0) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int secondStrLenHint = CStringUtil.cStringLength(secondBuffer) + 1;
        if (secondDeclaredLen != secondStrLenHint) {
            throw new TdrException(TdrErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

/*
 * Carries a byte buffer holding a zero-terminated string and writes it as a 4-byte length followed
 * by the string bytes and one zero byte. read takes the length, checks it against the remaining
 * input and a 128-byte cap, copies that many bytes into buffer and requires the last byte to be
 * zero and the count to equal CStringUtil.strlen plus one.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * TDR struct StringRecord
 */
public class StringRecord implements Codec {
    public byte[] buffer = new byte[128];

    @Override
    public void write(ByteWriter writeBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Reserve a 4-byte length slot, write the NUL-terminated string, then back-fill the length
        int refPos = writeBuf.getPosition();
        writeBuf.skip(4);
        int refvalPos = writeBuf.getPosition();
        int bufferStrLen = CStringUtil.strlen(buffer);
        if (bufferStrLen >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }

        writeBuf.writeBytes(buffer, bufferStrLen);
        writeBuf.write((byte) 0);
        // The back-filled length counts the string and its terminator: if strlen returned 3, four
        // bytes follow the slot and 4 is stored at refPos.
        writeBuf.writeIntAt((writeBuf.getPosition() - refvalPos), refPos);
    }

    @Override
    public void read(ByteReader readBuf, int curVerId) throws TdrException {
        if (curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if (1 > curVerId) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        int bufferLen = readBuf.readInt();
        if (bufferLen > readBuf.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        // The array only grows when a caller has put a shorter one in buffer; the 128 cap still
        // applies, e.g. a length of 200 throws TDR_ERR_STR_LEN_TOO_BIG.
        if (bufferLen > buffer.length) {
            if (bufferLen > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }

            buffer = new byte[bufferLen];
        }

        // Catches 0 and negative lengths, which pass the earlier checks; e.g. -1 is neither above
        // remaining nor above buffer.length.
        if (1 > bufferLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }

        readBuf.readBytes(buffer, bufferLen);
        if (buffer[bufferLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        if (bufferLen != (CStringUtil.strlen(buffer) + 1)) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

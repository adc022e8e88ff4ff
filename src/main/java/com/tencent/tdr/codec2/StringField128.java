/*
 * Encodes one NUL-terminated string of up to 127 content bytes, then an int timeout. The string
 * goes out as a 4-byte length prefix that counts its trailing 0. Read checks that prefix against
 * the unread input, the 128-byte cap, a minimum of 1 and the actual string length before taking
 * the timeout.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringField128 implements Codec {
    public byte[] payload = new byte[128];
    public int timeout;

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // Only a negative n fails; 0 and values above 1 normalize to 1.
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // reserve a 4-byte length prefix and fill it in after the string
        int n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        int n4 = byteWriter.getPosition();
        int n5 = CStringUtil.strlen(this.payload);
        // For "hello", strlen is 5, so six bytes are written including the 0, and the prefix
        // becomes 6.
        if (n5 >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.payload, n5);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
        byteWriter.writeInt(this.timeout);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        int n3 = byteReader.readInt();
        if (n3 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A new exact-size array is made only when the current one is shorter than n3, and
        // anything over 128 throws.
        if (n3 > this.payload.length) {
            if (n3 > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.payload = new byte[n3];
        }
        // Without this check, n3 = 0 would make payload[n3 - 1] read index -1.
        if (1 > n3) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.payload, n3);
        if (this.payload[n3 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The prefix must equal strlen + 1, so a zero before the last byte is rejected.
        if (n3 != CStringUtil.strlen(this.payload) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        this.timeout = byteReader.readLength();
    }
}

/*
 * Encodes one string field as a 4-byte length prefix, the string bytes and a trailing 0, with at
 * most 31 content bytes. Read reverses this and rejects any length that is out of range or longer
 * than the unread input. It also rejects a string that does not end in 0 or whose strlen does not
 * match the prefix.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringField32 implements Codec {
    public byte[] data = new byte[32];

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // n of 0 or above 1 becomes 1, while a negative n such as -1 throws
        // TDR_ERR_CUTVER_TOO_SMALL.
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // reserve a 4-byte length prefix and fill it in after the string
        int n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        int n4 = byteWriter.getPosition();
        int n5 = CStringUtil.strlen(this.data);
        // A strlen of 31 writes 32 bytes including the 0; a count of 32 or more throws.
        if (n5 >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.data, n5);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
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
        // The array is replaced only if it is shorter than n3, so the default 32-byte data array
        // takes any valid length in place.
        if (n3 > this.data.length) {
            if (n3 > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.data = new byte[n3];
        }
        // A prefix of 0 or less is refused here. Without this check, n3 = 0 would make data[n3 -
        // 1] read index -1.
        if (1 > n3) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.data, n3);
        if (this.data[n3 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Any 0 before the last byte makes strlen + 1 smaller than n3, which triggers the conflict
        // error.
        if (n3 != CStringUtil.strlen(this.data) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

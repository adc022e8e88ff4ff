/*
 * Encodes an int version followed by one string of up to 63 content bytes. The string is carried
 * as a 4-byte length prefix, its bytes and a trailing 0. Read takes the int first, then checks the
 * string prefix against the unread input, the 64-byte cap, a minimum of 1 and the position of the
 * 0.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringField64 implements Codec {
    public byte[] data = new byte[64];
    public int version;

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // Only a negative n reaches the throw; 0 and values above 1 become 1.
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // version precedes the string's length slot, so the slot position is taken after these 4
        // bytes.
        byteWriter.writeInt(this.version);
        // reserve a 4-byte length prefix and fill it in after the string
        int n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        int n4 = byteWriter.getPosition();
        int n5 = CStringUtil.strlen(this.data);
        if (n5 >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.data, n5);
        byteWriter.write((byte)0);
        // This fills the slot with the bytes written since n4, which is strlen + 1; for example,
        // 11 for a 10-byte string.
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        this.version = byteReader.readLength();
        int n3 = byteReader.readInt();
        if (n3 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A new exact-size array is made only when the current one is too short, and lengths above
        // 64 throw.
        if (n3 > this.data.length) {
            if (n3 > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.data = new byte[n3];
        }
        // Zero or negative lengths stop here, before data[n3 - 1] could be read below index 0.
        if (1 > n3) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.data, n3);
        if (this.data[n3 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Equality fails when a zero appears early. For example, prefix 5 over 'v',0,'1','2',0
        // gives strlen 1, and 1 + 1 ≠ 5.
        if (n3 != CStringUtil.strlen(this.data) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

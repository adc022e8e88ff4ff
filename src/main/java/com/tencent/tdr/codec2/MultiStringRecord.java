/*
 * Serializes host and user strings, a count int, then password, token and extra strings, a mode
 * byte, and finally a nested TagStr128Array. Write and read both follow that order. Each string
 * travels as a 4-byte length prefix, its bytes and a trailing 0; the prefix counts the 0. The
 * string caps are 64, 64, 32, 32 and 32 bytes. n itself is overwritten with its normalized value,
 * and that value is what the nested object receives, so nested is never called with 0 or with a
 * value above 1.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class MultiStringRecord implements Codec {
    public byte[] host = new byte[64];
    public byte[] user = new byte[64];
    public int count;
    public byte[] password = new byte[32];
    public byte[] token = new byte[32];
    public byte[] extra = new byte[32];
    public byte mode;
    public TagStr128Array nested = new TagStr128Array();

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // This rewrites n in place: 0 or anything above 1 becomes 1, so only a negative n reaches
        // the throw below. The rewritten n is the one handed to nested at the end.
        if (n == 0 || 1 < n) {
            n = 1;
        }
        if (1 > n) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // reserve a 4-byte length prefix and fill it in after the string
        int n2 = byteWriter.getPosition();
        // n2 keeps the prefix slot and n3 the first string byte. The slot later receives the
        // distance from n3 to the end of the trailing 0.
        byteWriter.skip(4);
        int n3 = byteWriter.getPosition();
        int n4 = CStringUtil.strlen(this.host);
        // host may hold at most 63 bytes before its 0.
        if (n4 >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.host, n4);
        byteWriter.write((byte)0);
        // The stored value is strlen + 1; for example, host "db1" gives 4.
        byteWriter.writeIntAt(byteWriter.getPosition() - n3, n2);
        // user follows with the same pattern and a 64-byte cap.
        n2 = byteWriter.getPosition();
        byteWriter.skip(4);
        n3 = byteWriter.getPosition();
        n4 = CStringUtil.strlen(this.user);
        if (n4 >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.user, n4);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n3, n2);
        // count sits between the user and password strings as a plain 4-byte int, so read must
        // take it at the same point.
        byteWriter.writeInt(this.count);
        // password, token and extra each use a 32-byte cap, which allows up to 31 content bytes
        // each.
        n2 = byteWriter.getPosition();
        byteWriter.skip(4);
        n3 = byteWriter.getPosition();
        n4 = CStringUtil.strlen(this.password);
        if (n4 >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.password, n4);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n3, n2);
        n2 = byteWriter.getPosition();
        byteWriter.skip(4);
        n3 = byteWriter.getPosition();
        n4 = CStringUtil.strlen(this.token);
        if (n4 >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.token, n4);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n3, n2);
        n2 = byteWriter.getPosition();
        byteWriter.skip(4);
        n3 = byteWriter.getPosition();
        n4 = CStringUtil.strlen(this.extra);
        if (n4 >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.extra, n4);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n3, n2);
        byteWriter.write(this.mode);
        // nested is written last with the normalized n, so its bytes follow the mode byte
        // directly.
        this.nested.write(byteWriter, n);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        if (n == 0 || 1 < n) {
            n = 1;
        }
        if (1 > n) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Each string is read as a declared length. That length is checked against the unread
        // input, the field cap and a minimum of 1, and only then are the bytes copied. After
        // copying, the code checks that the string has exactly one 0, in last place.
        int n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A new exact-size array is made only when the current one is shorter than the declared
        // length, and lengths above 64 throw. When the array is reused for a shorter string, its
        // bytes past that string stay as they were.
        if (n2 > this.host.length) {
            if (n2 > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.host = new byte[n2];
        }
        // A length of 0, or a negative one such as -1, gets past the checks above and is refused
        // here. Without this check, host[n2 - 1] would be read below index 0.
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.host, n2);
        if (this.host[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // This rejects zeros inside the string. With prefix 4 over bytes 'a',0,'b',0, strlen
        // yields 1, and 1 + 1 ≠ 4.
        if (n2 != CStringUtil.strlen(this.host) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.user.length) {
            if (n2 > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.user = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.user, n2);
        if (this.user[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.user) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // count is read between user and password to mirror write.
        this.count = byteReader.readInt();
        // password gets the same validation, capped at 32.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.password.length) {
            if (n2 > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.password = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.password, n2);
        if (this.password[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.password) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // token gets the same validation, capped at 32.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.token.length) {
            if (n2 > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.token = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.token, n2);
        if (this.token[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.token) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // extra gets the same validation, capped at 32.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.extra.length) {
            if (n2 > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.extra = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.extra, n2);
        if (this.extra[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.extra) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        this.mode = byteReader.readByte();
        // nested reads its own part of the stream after mode, using the normalized n.
        this.nested.read(byteReader, n);
    }
}

/*
 * Serializes a record made of an int code, a type byte, four NUL-terminated byte strings and a
 * status byte. Each string is written as a 4-byte length slot that is filled in after the string's
 * bytes and its trailing 0 are out. Read reverses this and checks each string against caps of 256,
 * 256, 64 and 32 bytes. Both methods walk the same order: code, type, body, header, sign, tail,
 * status.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LargeStringRecord implements Codec {
    public int code;
    public byte type;
    public byte[] body = new byte[256];
    public byte[] header = new byte[256];
    public byte[] sign = new byte[64];
    public byte[] tail = new byte[32];
    public byte status;

    @Override
    public void write(ByteWriter byteWriter, int n) throws TdrException {
        // Only a negative n gets past the normalization to the throw; 0 and values above 1 are
        // treated as 1.
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        byteWriter.writeInt(this.code);
        byteWriter.write(this.type);
        // reserve a 4-byte length prefix and fill it in after the string
        int n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        // n4 marks where the string bytes begin, so the distance from here to the end of the
        // trailing 0 becomes the prefix: string length plus one.
        int n4 = byteWriter.getPosition();
        int n5 = CStringUtil.strlen(this.body);
        // A 256-byte field may hold at most 255 content bytes, leaving room for the 0. For
        // example, "abc" writes 3 bytes and a 0, and its prefix is 4.
        if (n5 >= 256) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.body, n5);
        byteWriter.write((byte)0);
        // This fills the slot reserved at n3 with the byte count since n4, which includes the
        // trailing 0 just written.
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
        // header repeats the prefix-then-string pattern, also with a 256-byte cap.
        n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        n4 = byteWriter.getPosition();
        n5 = CStringUtil.strlen(this.header);
        if (n5 >= 256) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.header, n5);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
        // sign uses a 64-byte cap, so at most 63 content bytes are allowed.
        n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        n4 = byteWriter.getPosition();
        n5 = CStringUtil.strlen(this.sign);
        if (n5 >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.sign, n5);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
        // tail uses a 32-byte cap, so at most 31 content bytes are allowed.
        n3 = byteWriter.getPosition();
        byteWriter.skip(4);
        n4 = byteWriter.getPosition();
        n5 = CStringUtil.strlen(this.tail);
        if (n5 >= 32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        byteWriter.writeBytes(this.tail, n5);
        byteWriter.write((byte)0);
        byteWriter.writeIntAt(byteWriter.getPosition() - n4, n3);
        byteWriter.write(this.status);
    }

    @Override
    public void read(ByteReader byteReader, int n) throws TdrException {
        int n2 = n == 0 || 1 < n ? 1 : n;
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        this.code = byteReader.readLength();
        this.type = byteReader.readByte();
        // From here n2 is reused as each string's declared length, and that length includes the
        // trailing 0.
        n2 = byteReader.readInt();
        // A declared length larger than the unread input is rejected before any bytes are copied.
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A new exact-size array is made only when the current one is too short. With the default
        // 256-byte array, any length above 256 throws here. When an array is reused for a shorter
        // string, its bytes past that string keep their old contents.
        if (n2 > this.body.length) {
            if (n2 > 256) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.body = new byte[n2];
        }
        // Zero and negative lengths stop here. A prefix of -5 passes both checks above, then fails
        // this one. Without it, n2 = 0 would reach body[n2 - 1] at index -1.
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.body, n2);
        // The last copied byte must be the 0 that write appends.
        if (this.body[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The prefix must equal strlen + 1, which rejects a zero inside the string. For bytes
        // 'a',0,'c',0 with prefix 4, strlen gives 1, and 1 + 1 ≠ 4, so it throws.
        if (n2 != CStringUtil.strlen(this.body) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // header goes through the same checks with a 256-byte cap.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.header.length) {
            if (n2 > 256) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.header = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.header, n2);
        if (this.header[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.header) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // sign goes through the same checks with a 64-byte cap.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.sign.length) {
            if (n2 > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.sign = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.sign, n2);
        if (this.sign[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.sign) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // tail goes through the same checks with a 32-byte cap.
        n2 = byteReader.readInt();
        if (n2 > byteReader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (n2 > this.tail.length) {
            if (n2 > 32) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.tail = new byte[n2];
        }
        if (1 > n2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        byteReader.readBytes(this.tail, n2);
        if (this.tail[n2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (n2 != CStringUtil.strlen(this.tail) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The status byte closes the record, matching the last value written.
        this.status = byteReader.readByte();
    }
}

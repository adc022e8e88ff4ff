/*
 * Writes a fixed header (int code, flag byte, long stamp), then three length-prefixed,
 * zero-terminated strings in the order name, data, blob. Their caps are 1024, 1024 and 102400
 * bytes, each including the terminator. Every string uses the same reserve-then-back-fill step on
 * write and the same validation sequence on read. Because fields are assigned as they are decoded,
 * a failure partway through read leaves the earlier fields already updated and the reader advanced
 * past them.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class MultiBlobRecord implements Codec {
    public int code;
    public byte flag;
    public long stamp;
    public byte[] name = new byte[1024];
    public byte[] data = new byte[1024];
    public byte[] blob = new byte[102400];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The header fields go first, with no length of their own. read must take them in this
        // order: int, byte, long.
        writer.writeInt(this.code);
        writer.write(this.flag);
        writer.writeLong(this.stamp);
        // For name, a strlen of 5 produces 5 bytes plus the zero, so the back-filled prefix holds
        // 6.
        int lengthMarkPos = writer.getPosition();
        writer.skip(4);
        int startPos = writer.getPosition();
        int length = CStringUtil.strlen(this.name);
        if (length >= 1024) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(this.name, length);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
        // lengthMarkPos and startPos are reused for data. This is safe only because the name
        // prefix was already back-filled in the line above.
        lengthMarkPos = writer.getPosition();
        writer.skip(4);
        startPos = writer.getPosition();
        length = CStringUtil.strlen(this.data);
        if (length >= 1024) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(this.data, length);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
        // The blob follows the same pattern, but with the larger 102400 cap.
        lengthMarkPos = writer.getPosition();
        writer.skip(4);
        startPos = writer.getPosition();
        length = CStringUtil.strlen(this.blob);
        if (length >= 102400) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(this.blob, length);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The header is decoded in write order, before any string length is read.
        this.code = reader.readInt();
        this.flag = reader.readByte();
        this.stamp = reader.readLong();
        // The name length is checked against the remaining input before the array can grow. Growth
        // beyond 1024 is refused.
        int length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (length > this.name.length) {
            if (length > 1024) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.name = new byte[length];
        }
        // Zero and negative lengths are rejected only after the size checks, just before the bytes
        // are copied.
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.name, length);
        if (this.name[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.name) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // data goes through the same sequence as name. A shorter length reuses the current array,
        // leaving older bytes past the new terminator.
        length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (length > this.data.length) {
            if (length > 1024) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.data = new byte[length];
        }
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.data, length);
        if (this.data[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.data) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The blob uses the same checks with its 102400 cap, so a length up to that size can
        // replace the array.
        length = reader.readInt();
        if (length > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (length > this.blob.length) {
            if (length > 102400) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.blob = new byte[length];
        }
        if (1 > length) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(this.blob, length);
        // The last counted byte must be zero, and strlen plus 1 must equal length. Together these
        // reject a missing terminator and any earlier zero.
        if (this.blob[length - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (length != CStringUtil.strlen(this.blob) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

/*
 * Serializes a profile as three length-prefixed, zero-terminated strings interleaved with int
 * fields, ending with a nested TagStr128Array body. The order is name, versionMajor, versionMinor,
 * title, flags, description, mode, body, and read consumes exactly that sequence. Each string
 * buffer holds up to 128 bytes including the terminator, so write accepts at most 127 characters
 * and read rejects prefixes above 128.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ProfileRecord implements Codec {

    public byte[] name;
    public int versionMajor;
    public int versionMinor;
    public byte[] title;
    public int flags;
    public byte[] description;
    public int mode;
    public TagStr128Array body;

    /**
     * The three buffers start at 128 bytes, the largest encoded string length read accepts, so
     * read normally fills them in place instead of allocating.
     */
    public ProfileRecord() {
        name = new byte[128];
        title = new byte[128];
        description = new byte[128];
        body = new TagStr128Array();
    }

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // Each string gets a 4-byte length prefix that is back-filled after the bytes and terminator are written.
        int off1, size1, i1;
        off1 = writer.getPosition();
        writer.skip(4);
        size1 = writer.getPosition();
        // With name holding "abc", strlen gives 3, so three bytes plus a zero terminator follow
        // the gap, and the value back-filled at off1 is 4.
        i1 = CStringUtil.strlen(name);
        // A length of 128 or more would not fit, with its terminator, into the 128 bytes that read
        // accepts, so at most 127 characters pass.
        if (i1 >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(name, i1);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - size1, off1);
        writer.writeInt(versionMajor);
        writer.writeInt(versionMinor);

        int off2, size2, i2;
        off2 = writer.getPosition();
        writer.skip(4);
        size2 = writer.getPosition();
        i2 = CStringUtil.strlen(title);
        if (i2 >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(title, i2);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - size2, off2);
        writer.writeInt(flags);

        int off3, size3, i3;
        off3 = writer.getPosition();
        writer.skip(4);
        size3 = writer.getPosition();
        i3 = CStringUtil.strlen(description);
        if (i3 >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(description, i3);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - size3, off3);
        writer.writeInt(mode);
        body.write(writer, cutver);
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The prefix counts the string bytes including the terminator, and it is checked against
        // the unread bytes before anything is copied.
        int i1 = reader.readInt();
        if (i1 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        // name only grows when a caller has replaced it with a shorter array; 128 stays the cap in
        // every case.
        if (i1 > name.length) {
            if (i1 > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            name = new byte[i1];
        }
        // A prefix of 0 or less cannot hold even the terminator. With such a value no allocation
        // happened above, so name is untouched when this throws.
        if (1 > i1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        // In a buffer longer than i1, the bytes past i1 keep older contents, which is harmless
        // because the checks below force the first zero to sit at i1 - 1.
        reader.readBytes(name, i1);
        if (name[i1 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The first zero must be the last copied byte: for prefix 4 with bytes a, b, 0, 0, strlen
        // is 2, and since 2 + 1 is not 4 the read fails.
        if (i1 != CStringUtil.strlen(name) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        versionMajor = reader.readLength();
        versionMinor = reader.readLength();

        // title and description go through the same prefix, bounds and terminator checks as name.
        int i2 = reader.readInt();
        if (i2 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        if (i2 > title.length) {
            if (i2 > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            title = new byte[i2];
        }
        if (1 > i2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(title, i2);
        if (title[i2 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (i2 != CStringUtil.strlen(title) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        flags = reader.readLength();

        int i3 = reader.readInt();
        if (i3 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }

        if (i3 > description.length) {
            if (i3 > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            description = new byte[i3];
        }
        if (1 > i3) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(description, i3);
        if (description[i3 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (i3 != CStringUtil.strlen(description) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        mode = reader.readLength();
        body.read(reader, cutver);
    }

}

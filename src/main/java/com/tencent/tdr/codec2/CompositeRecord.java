/*
 * Serializes a record made of two zero-terminated byte strings interleaved with three ints: name,
 * kind, description, state and reserved, in that fixed order. Each string is written as a
 * four-byte length, its bytes and one zero byte, with the length slot reserved first and patched
 * once the bytes are out; the same two locals serve both strings. read must consume fields in
 * exactly the write order, so reordering either method breaks the wire format.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class CompositeRecord implements Codec {
    /**
     * Holds up to 32 bytes including the terminator; a strlen of 32 or more is refused on write.
     */
    public byte[] name = new byte[30 + 2];
    public int kind;
    /**
     * Capped at 255 bytes on the wire, terminator included.
     */
    public byte[] description = new byte[253 + 2];
    public int state;
    public int reserved;

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        // reserve 4 bytes for the length prefix, patched once the string is written
        int _len32 = writer.getPosition();
        writer.skip(4);
        int _slen32 = writer.getPosition();
        int _slen = CStringUtil.strlen(name);
        if (_slen >= 30 + 2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(name, _slen);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - _slen32, _len32);
        writer.writeInt(kind);
        // The slot position and start offset are captured again here; reusing the name's values
        // would patch the wrong four bytes.
        _len32 = writer.getPosition();
        writer.skip(4);
        _slen32 = writer.getPosition();
        _slen = CStringUtil.strlen(description);
        if (_slen >= 253 + 2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(description, _slen);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - _slen32, _len32);
        writer.writeInt(state);
        writer.writeInt(reserved);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        int _len32 = reader.readUInt32();
        if (_len32 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (_len32 > name.length) {
            if (_len32 > 30 + 2) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            name = new byte[_len32];
        }
        if (1 > _len32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(name, _len32);
        if (name[_len32 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Together with the terminator check above, this requires exactly one zero, at the end;
        // for a length of 6 the strlen must be 5.
        if (_len32 != CStringUtil.strlen(name) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        kind = reader.readInt();
        // The description is validated the same way as the name, but against its own cap of 255.
        _len32 = reader.readUInt32();
        if (_len32 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (_len32 > description.length) {
            if (_len32 > 253 + 2) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            description = new byte[_len32];
        }
        if (1 > _len32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(description, _len32);
        if (description[_len32 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (_len32 != CStringUtil.strlen(description) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        state = reader.readInt();
        reserved = reader.readInt();
    }
}

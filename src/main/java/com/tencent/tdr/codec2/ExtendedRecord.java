/*
 * Serializes a nested LargeBuffer header, an int code, a long timestamp, an int flags field and a
 * zero-terminated payload string, in that order, and reads them back in the same order. The header
 * is delegated to LargeBuffer with the normalized cutVer, so its length and raw bytes come first
 * on the wire. The payload uses the same length-prefixed layout as the other strings here, capped
 * at 260 bytes with its terminator.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ExtendedRecord implements Codec {
    public LargeBuffer header = new LargeBuffer();
    public int code;
    public long timestamp;
    public int flags;
    public byte[] payload = new byte[258 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        header.write(writer, cutVer);
        writer.writeInt(code);
        writer.writeLong(timestamp);
        writer.writeInt(flags);
        // reserve 4 bytes for the length prefix, patched once the string is written
        int _len32 = writer.getPosition();
        writer.skip(4);
        int _slen32 = writer.getPosition();
        int _slen = CStringUtil.strlen(payload);
        if (_slen >= 258 + 2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(payload, _slen);
        writer.write((byte) 0);
        // The patched length includes the terminator, so an empty payload is stored with length 1.
        writer.writeIntAt(writer.getPosition() - _slen32, _len32);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        // The header must be read first because its variable length decides where code begins.
        header.read(reader, cutVer);
        code = reader.readUInt32();
        timestamp = reader.readLong();
        flags = reader.readUInt32();
        int _len32 = reader.readUInt32();
        if (_len32 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (_len32 > payload.length) {
            if (_len32 > 258 + 2) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            payload = new byte[_len32];
        }
        // A length of 0 is refused here, matching the minimum of 1 that write produces.
        if (1 > _len32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(payload, _len32);
        if (payload[_len32 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (_len32 != CStringUtil.strlen(payload) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

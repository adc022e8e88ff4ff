/*
 * Reads and writes a single zero-terminated byte string, capped at 17 bytes including its
 * terminator, as a four-byte length followed by the string bytes and one zero byte. write reserves
 * the length slot, copies the bytes up to the strlen result, appends the terminator and back-fills
 * the slot. read takes the length, checks it against the remaining input and the cap, fills the
 * array, and checks that the only zero is the last byte.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class CString16 implements Codec {
    public byte[] bytes = new byte[15 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        // reserve 4 bytes for the length prefix, patched once the string is written
        int _len32 = writer.getPosition();
        writer.skip(4);
        int _slen32 = writer.getPosition();
        int _slen = CStringUtil.strlen(bytes);
        if (_slen >= 15 + 2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(bytes, _slen);
        writer.write((byte) 0);
        writer.writeIntAt(writer.getPosition() - _slen32, _len32);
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
        // The array is replaced only when a longer length arrives, so a shorter read leaves
        // earlier bytes in place past the new terminator.
        if (_len32 > bytes.length) {
            if (_len32 > 15 + 2) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            bytes = new byte[_len32];
        }
        if (1 > _len32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(bytes, _len32);
        if (bytes[_len32 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (_len32 != CStringUtil.strlen(bytes) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

/*
 * Encodes and decodes a one-byte tag followed by a length-prefixed, zero-terminated byte string of
 * at most 128 bytes on the wire. write emits the tag, reserves the length slot, writes the string
 * bytes up to the strlen result plus one zero byte, and then back-fills the length. read consumes
 * the same layout in the same order and rejects lengths that overrun the input or disagree with
 * the terminator.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ByteTaggedString implements Codec {
    public byte tag;
    public byte[] text = new byte[126 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        // cutVer 0 and any value above 1 are folded to 1, so only a negative value, such as -3,
        // reaches the check below and throws.
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        writer.write(tag);
        // reserve 4 bytes for the length prefix, patched once the string is written
        int _len32 = writer.getPosition();
        writer.skip(4);
        int _slen32 = writer.getPosition();
        int _slen = CStringUtil.strlen(text);
        if (_slen >= 126 + 2) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(text, _slen);
        writer.write((byte) 0);
        // The stored length counts the terminator and is measured from just after the reserved
        // slot: for text "abc" it is 4.
        writer.writeIntAt(writer.getPosition() - _slen32, _len32);
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        tag = reader.readByte();
        int _len32 = reader.readUInt32();
        if (_len32 > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (_len32 > text.length) {
            if (_len32 > 126 + 2) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            text = new byte[_len32];
        }
        if (1 > _len32) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(text, _len32);
        if (text[_len32 - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (_len32 != CStringUtil.strlen(text) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

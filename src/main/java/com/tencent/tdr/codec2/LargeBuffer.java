/*
 * Encodes a byte buffer as an int length followed by that many bytes, written one at a time, and
 * decodes it back into buffer. The length is bounded to 0 through 200000 in both directions, and
 * write also requires buffer to be at least length long; read reuses the existing array when it is
 * big enough.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class LargeBuffer implements Codec {
    public int length;
    public byte[] buffer = new byte[199998 + 2];

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        // The length is written before it is validated, so a failed check leaves it already in the
        // writer.
        writer.writeInt(length);
        if (length < 0){
            throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (199998 + 2 < length){
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (buffer.length < length){
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < length; ++i) {
            writer.write(buffer[i]);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        if (cutVer == 0 || cutVer > 1) cutVer = 1;
        int _minVer = 1;
        if (_minVer > cutVer) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        length = reader.readUInt32();
        if (length < 0) {
            throw new TdrException(ErrorCode.TDR_ERR_MINUS_REFER_VALUE);
        }
        if (199998 + 2 < length) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (buffer.length < length) {
            // Only reached if buffer was swapped for a shorter array, as the default already holds
            // 200000 bytes.
            buffer = new byte[length];
        }
        for (int i = 0; i < length; ++i) {
            buffer[i] = reader.readByte();
        }
    }
}

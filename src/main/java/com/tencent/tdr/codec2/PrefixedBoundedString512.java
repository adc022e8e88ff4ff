/*
 * Encodes an int prefix followed by a length-prefixed, zero-terminated string of at most 512 bytes
 * including its terminator, and decodes the same layout. write emits prefix with writeInt and then
 * back-fills the string length; read takes prefix through readLength and then validates the string
 * as the plain bounded-string codecs do.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class PrefixedBoundedString512 implements Codec {

  public int prefix;
  public byte[] buffer = new byte[512];

  @Override
  public void write(ByteWriter buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // The parameter named buffer hides the field, so the string array is always reached as
    // this.buffer below.
    buffer.writeInt(prefix);

    // reserve room for the length prefix, filled in once the string is written
    int prevPos = buffer.getPosition();
    buffer.skip(4);
    int prevStartPos = buffer.getPosition();

    int strByteLen = CStringUtil.strlen(this.buffer);
    if (strByteLen >= 512) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
    }
    buffer.writeBytes(this.buffer, strByteLen);
    buffer.write((byte) 0);

    int currentPos = buffer.getPosition();
    // String bytes plus terminator: "ok" gives 2 + 1 = 3, stored at prevPos, right after the
    // prefix.
    int len = currentPos - prevStartPos;
    buffer.writeIntAt(len, prevPos);
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;
    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // prefix must be consumed first, or its bytes would be taken as the string length.
    prefix = buffer.readLength();

    int len = buffer.readInt();

    if (len > buffer.remaining()) {
      throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
    }

    if (len > this.buffer.length) {
      if (len > 512) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      byte[] tmp = new byte[len];
      this.buffer = tmp;
    }

    // A zero or negative length fails here, before len - 1 is used as an index.
    if (1 > len) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
    }

    buffer.readBytes(this.buffer, len);

    if (this.buffer[len - 1] != 0) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }

    // Rejects a zero inside the string: "a\0c\0" has len 4 but strlen 1.
    if (len != CStringUtil.strlen(this.buffer) + 1) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }
  }
}

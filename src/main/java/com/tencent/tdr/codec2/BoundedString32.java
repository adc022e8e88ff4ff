/*
 * Encodes the public buffer array as a 4-byte length prefix, then its string bytes and a zero
 * terminator, at most 32 bytes including the terminator, and decodes that form back. write
 * back-fills the prefix after writing the bytes; read validates the prefix before copying into the
 * array.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class BoundedString32 implements Codec {
  public byte[] buffer = new byte[32];

  @Override
  public void write(ByteWriter write, int cutver) throws TdrException {
    int minCutver = 1;

    // Zero and values above 1 become 1, so only a negative cutver stays below minCutver and
    // throws.
    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // reserve room for the length prefix, filled in once the string is written
    int prevPos = write.getPosition();
    write.skip(4);
    int prevStartPos = write.getPosition();

    int strByteLen = CStringUtil.strlen(buffer);
    // With the terminator added, 31 string bytes is the largest accepted, giving a prefix of 32.
    if (strByteLen >= 32) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
    }
    write.writeBytes(buffer, strByteLen);
    write.write((byte) 0);

    int currentPos = write.getPosition();
    // String bytes plus terminator: "hi" gives 2 + 1 = 3, written back into the gap at prevPos.
    int len = currentPos - prevStartPos;
    write.writeIntAt(len, prevPos);
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;
    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    int len = buffer.readInt();

    if (len > buffer.remaining()) {
      throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
    }

    // The parameter named buffer hides the field here, so the array is always reached as
    // this.buffer.
    if (len > this.buffer.length) {
      if (len > 32) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      byte[] tmp = new byte[len];
      this.buffer = tmp;
    }

    // A zero or negative prefix gets past the checks above and fails here, before len - 1 is used
    // as an index.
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

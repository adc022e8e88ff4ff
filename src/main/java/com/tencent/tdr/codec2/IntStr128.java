/*
 * Encodes an int code followed by a length-prefixed, zero-terminated byte string, and decodes that
 * layout back into the public fields. The string may hold at most 128 bytes including the
 * terminator. Both directions first normalize cutVer, and both refuse to run if the result is
 * below 1.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntStr128 implements Codec {
  public int code;
  public byte[] text = new byte[128];

  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // A cutVer of 0 or above 1 becomes 1, and only a negative value passes through unchanged to
    // fail the check below. For example, 0 and 7 both map to 1, while -3 stays -3 and throws.
    int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
    if (1 > version) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.writeInt(this.code);
    // Four bytes are reserved for the string length and filled in after the string is written. The
    // stored value counts the bytes written since startPos, so a strlen of 3 produces 3 bytes plus
    // the zero, and the prefix records 4.
    int lengthMarkPos = writer.getPosition();
    writer.skip(4);
    int startPos = writer.getPosition();
    int length = CStringUtil.strlen(this.text);
    if (length >= 128) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
    }
    writer.writeBytes(this.text, length);
    writer.write((byte) 0);
    writer.writeIntAt(writer.getPosition() - startPos, lengthMarkPos);
  }

  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
    if (1 > version) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.code = reader.readLength();
    int length = reader.readInt();
    if (length > reader.remaining()) {
      throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
    }
    // The buffer only grows, never past 128. A shorter incoming length reuses the current array,
    // so bytes beyond length keep whatever an earlier read left there.
    if (length > this.text.length) {
      if (length > 128) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      this.text = new byte[length];
    }
    if (1 > length) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
    }
    reader.readBytes(this.text, length);
    // Two checks run in turn. The first rejects input whose last counted byte is not zero. The
    // second rejects an earlier zero inside the counted bytes, because then strlen plus 1 would
    // fall short of length.
    if (this.text[length - 1] != 0) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }
    if (length != CStringUtil.strlen(this.text) + 1) {
      throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }
  }
}

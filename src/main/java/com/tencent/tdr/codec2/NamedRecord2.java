/*
 * Encodes and decodes a record of six scalar fields followed by one length-prefixed,
 * NUL-terminated text string. write reserves the length slot and back-patches it once the text is
 * out. read checks that length against the remaining input, the buffer cap and the terminator
 * rules before accepting the text.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class NamedRecord2 implements Codec {
  public final static int MAX_TEXT_LEN = 255;

  public byte kind;
  public int major;
  public int minor;
  public byte level;
  public byte mode;
  public int count;
  /**
   * Holds at most 254 characters plus the terminator, for MAX_TEXT_LEN bytes in all.
   */
  public byte[] text = new byte[MAX_TEXT_LEN];

  /**
   * Only a negative cutVer throws, because 0 and values above 1 are treated as 1.
   */
  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.write(this.kind);
    writer.writeInt(this.major);
    writer.writeInt(this.minor);
    writer.write(this.level);
    writer.write(this.mode);
    writer.writeInt(this.count);

    // Reserves four bytes and fills them after the text is written. "hi" gives a stored length of
    // 3, counting the NUL.
    int __lenPos = writer.getPosition();
    writer.skip(4);
    int __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.text);
      // The strlen must stay below MAX_TEXT_LEN so that the text plus its terminator fits within
      // 255 bytes.
      if (__valueLen >= MAX_TEXT_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.text, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    int __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

  }

  /**
   * Reads back the fields in write's order.
   */
  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.kind = reader.readByte();
    this.major = reader.readLength();
    this.minor = reader.readLength();
    this.level = reader.readByte();
    this.mode = reader.readByte();
    this.count = reader.readLength();

    {
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      // The buffer is replaced only when the incoming length exceeds it and stays within
      // MAX_TEXT_LEN. Otherwise it is reused.
      if (__strLen > this.text.length) {
        if (__strLen > MAX_TEXT_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.text = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.text, __strLen);
      if (this.text[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      // Requires the first NUL to be the last byte, so a length of 5 holding "ab" and three NULs
      // is rejected.
      if (__strLen != (CStringUtil.strlen(this.text) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

  }

}

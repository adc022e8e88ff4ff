/*
 * Encodes and decodes three strings, each written as a 4-byte length followed by its bytes and a
 * NUL, with no other fields. For each string, write checks the C-style length against a 32-byte
 * cap, writes the bytes and terminator, and back-patches the length. read processes the strings in
 * the same order, with the same length, buffer and terminator checks. Buffers are reused between
 * reads unless an incoming string needs more room.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringTripleRecord implements Codec {
  public final static int MAX_FIRST_NAME_LEN = 32;
  public final static int MAX_SECOND_NAME_LEN = 32;
  public final static int MAX_THIRD_NAME_LEN = 32;

  /**
   * Each buffer holds up to 31 characters plus the terminator.
   */
  public byte[] firstName = new byte[MAX_FIRST_NAME_LEN];
  public byte[] secondName = new byte[MAX_SECOND_NAME_LEN];
  public byte[] thirdName = new byte[MAX_THIRD_NAME_LEN];

  /**
   * A negative cutVer throws. Zero and values above 1 are treated as version 1.
   */
  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // The length slot is reserved first because the string's encoded size is known only after it
    // is written.
    int __lenPos = writer.getPosition();
    writer.skip(4);
    int __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.firstName);
      // A strlen of 32 or more cannot fit in 32 bytes together with its terminator.
      if (__valueLen >= MAX_FIRST_NAME_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.firstName, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    // The patched length includes the NUL. A 5-character name stores 6.
    int __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

    // The second string repeats the same reserve, write and patch pattern.
    __lenPos = writer.getPosition();
    writer.skip(4);
    __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.secondName);
      if (__valueLen >= MAX_SECOND_NAME_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.secondName, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

    // The third string follows the same way, so the encoded record is three length-prefixed
    // strings back to back.
    __lenPos = writer.getPosition();
    writer.skip(4);
    __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.thirdName);
      if (__valueLen >= MAX_THIRD_NAME_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.thirdName, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

  }

  /**
   * Reads the three strings in write's order.
   */
  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    {
      // The length read here covers the string and its terminator.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      // The buffer is reallocated only for a longer value that is still within MAX_FIRST_NAME_LEN.
      // A shorter value reuses the existing array.
      if (__strLen > this.firstName.length) {
        if (__strLen > MAX_FIRST_NAME_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.firstName = new byte[__strLen];
      }

      // Lengths below 1 pass the earlier comparisons, so they are rejected here before indexing at
      // the length minus one.
      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.firstName, __strLen);
      // The final byte must be the terminator.
      if (this.firstName[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      // Catches an earlier NUL. For example, a length of 3 holding "a", NUL, NUL gives a strlen of
      // 1, and 1 + 1 is not 3.
      if (__strLen != (CStringUtil.strlen(this.firstName) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

    {
      // The second string is checked exactly like the first, against MAX_SECOND_NAME_LEN.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      if (__strLen > this.secondName.length) {
        if (__strLen > MAX_SECOND_NAME_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.secondName = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.secondName, __strLen);
      if (this.secondName[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      if (__strLen != (CStringUtil.strlen(this.secondName) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

    {
      // The third string is checked the same way, against MAX_THIRD_NAME_LEN.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      if (__strLen > this.thirdName.length) {
        if (__strLen > MAX_THIRD_NAME_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.thirdName = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.thirdName, __strLen);
      if (this.thirdName[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      if (__strLen != (CStringUtil.strlen(this.thirdName) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

  }

}

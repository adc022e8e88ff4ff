/*
 * Encodes and decodes a single byte followed by two NUL-terminated strings, each preceded by a
 * 4-byte length. write measures each string, enforces its cap, appends the terminator and
 * back-patches the length. read validates each length against the remaining input and the cap,
 * then checks the terminator.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class StringPairRecord implements Codec {
  public final static int MAX_LABEL_LEN = 64;
  public final static int MAX_NOTE_LEN = 64;

  public byte kind;
  /**
   * Both buffers hold at most 63 characters plus the terminator.
   */
  public byte[] label = new byte[MAX_LABEL_LEN];
  public byte[] note = new byte[MAX_NOTE_LEN];

  /**
   * Rejects only a negative cutVer. For example, 0 and 9 both map to 1 and pass.
   */
  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.write(this.kind);
    // Reserves the 4-byte length slot and records where the string bytes begin.
    int __lenPos = writer.getPosition();
    writer.skip(4);
    int __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.label);
      // A strlen of 64 or more would need more than 64 bytes once the terminator is added.
      if (__valueLen >= MAX_LABEL_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.label, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    // The length is the number of bytes written after the slot. "ok" gives 2 plus the NUL, so 3 is
    // stored.
    int __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

    // The note repeats the same reserve-then-patch scheme, reusing the position variables.
    __lenPos = writer.getPosition();
    writer.skip(4);
    __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.note);
      if (__valueLen >= MAX_NOTE_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.note, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

  }

  /**
   * Decodes the byte, then the label, then the note, mirroring write's order.
   */
  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.kind = reader.readByte();
    {
      // This length counts the terminator, matching what write stored.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      // Grows the label buffer only when it is too small for the incoming value, and never past
      // MAX_LABEL_LEN.
      if (__strLen > this.label.length) {
        if (__strLen > MAX_LABEL_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.label = new byte[__strLen];
      }

      // A length of zero or less would leave no room for the terminator, and would index before
      // the start of the buffer in the check below.
      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.label, __strLen);
      if (this.label[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      // Rejects an embedded NUL: the first NUL must be the last byte read.
      if (__strLen != (CStringUtil.strlen(this.label) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

    {
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      if (__strLen > this.note.length) {
        if (__strLen > MAX_NOTE_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.note = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.note, __strLen);
      if (this.note[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      if (__strLen != (CStringUtil.strlen(this.note) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

  }

}

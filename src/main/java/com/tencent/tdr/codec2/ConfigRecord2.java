/*
 * Encodes and decodes a record of scalar fields, three strings and two counted int arrays, through
 * a ByteWriter and a ByteReader. write emits the fields in a fixed order. Each string is a 4-byte
 * length followed by its bytes and a NUL, with the length filled in after the bytes are written.
 * read consumes the fields in the same order, so the two methods must always change together.
 * Array and string buffers are reused across reads and are replaced only when an incoming value
 * needs more room.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ConfigRecord2 implements Codec {
  /**
   * Caps for the string buffers, with the terminator counted, and for the two arrays. Both write
   * and read enforce these caps.
   */
  public final static int MAX_NAME_LEN = 32;
  public final static int MAX_REFER_COUNT = 20;
  public final static int MAX_ITEM_COUNT = 2000;
  public final static int MAX_LABEL_LEN = 64;
  public final static int MAX_COMMENT_LEN = 128;

  public byte tag;

  public int sequence;

  public int flags;

  public byte level;

  public byte mode;

  public byte kind;

  public byte priority;

  public byte status;

  public int timeout;

  /**
   * Sized to MAX_NAME_LEN, so it holds at most 31 characters plus the terminator.
   */
  public byte[] name = new byte[MAX_NAME_LEN];

  public byte refCount;

  /**
   * Only the first refCount entries are encoded. Any entries after those are ignored by write.
   */
  public int[] refValues = new int[MAX_REFER_COUNT];

  public int itemCount;

  public int[] itemValues = new int[MAX_ITEM_COUNT];

  public byte[] label = new byte[MAX_LABEL_LEN];

  public int extra;

  public byte[] comment = new byte[MAX_COMMENT_LEN];

  /**
   * Only a negative cutVer is rejected, because 0 and anything above 1 both map to 1. For example,
   * cutVer 7 becomes 1 and passes, while -3 stays -3 and throws.
   */
  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.write(this.tag);
    writer.writeInt(this.sequence);
    writer.writeInt(this.flags);
    writer.write(this.level);
    writer.write(this.mode);
    writer.write(this.kind);
    writer.write(this.priority);
    writer.write(this.status);
    writer.writeInt(this.timeout);

    // Reserves four bytes for the string length and remembers their position, so the real length
    // can be written back once the bytes are out.
    int __lenPos = writer.getPosition();
    writer.skip(4);
    int __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.name);
      // A strlen of MAX_NAME_LEN or more cannot fit together with its terminator. The largest
      // value accepted is 31 characters plus the NUL, which is 32 bytes.
      if (__valueLen >= MAX_NAME_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.name, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    // The stored length counts the terminator. For "abc", 3 bytes plus the NUL are written, so 4
    // goes into the reserved slot at __lenPos.
    int __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

    // The count byte is written before it is validated, so a throw below leaves the bytes written
    // so far in the writer.
    writer.write(this.refCount);

    // refCount is a byte, so counts from 21 up to 127 are caught here.
    if (MAX_REFER_COUNT < this.refCount) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }

    // A caller may have replaced the array with a shorter one. In that case refCount would index
    // past its end, so the mismatch is rejected instead.
    if (this.refValues.length < this.refCount) {
      throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
    }

    for (int __i = 0; __i < this.refCount; __i++) {
      writer.writeInt(this.refValues[__i]);
    }

    // itemCount goes out as a full int, unlike refCount, which is a single byte.
    writer.writeInt(this.itemCount);

    if (MAX_ITEM_COUNT < this.itemCount) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }

    if (this.itemValues.length < this.itemCount) {
      throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
    }

    for (int __i = 0; __i < this.itemCount; __i++) {
      writer.writeInt(this.itemValues[__i]);
    }

    // The label uses the same reserve-then-patch length scheme. The position variables are reused
    // from the name.
    __lenPos = writer.getPosition();
    writer.skip(4);
    __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.label);
      if (__valueLen >= MAX_LABEL_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.label, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

    writer.writeInt(this.extra);

    __lenPos = writer.getPosition();
    writer.skip(4);
    __strPos = writer.getPosition(); 
    {
      int __valueLen = CStringUtil.strlen(this.comment);
      if (__valueLen >= MAX_COMMENT_LEN) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
      }
      writer.writeBytes(this.comment, __valueLen);
      writer.write((byte)'\0');    // write string terminator
    }
    __strLen = writer.getPosition() - __strPos;
    writer.writeIntAt(__strLen, __lenPos);

  }

  /**
   * Applies the same cutVer rule as write. Fields are read back in exactly the order write
   * produced them.
   */
  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.tag = reader.readByte();
    this.sequence = reader.readLength();
    this.flags = reader.readLength();
    this.level = reader.readByte();
    this.mode = reader.readByte();
    this.kind = reader.readByte();
    this.priority = reader.readByte();
    this.status = reader.readByte();
    this.timeout = reader.readLength();

    {
      // This length includes the terminator, matching the value that write patched in.
      int __strLen = reader.readInt();

      // Rejects a length larger than the unread input before any buffer is allocated or read.
      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      // The buffer grows only when the incoming length exceeds it, and never past MAX_NAME_LEN. A
      // shorter value reuses the buffer, so older bytes may remain after the new terminator.
      if (__strLen > this.name.length) {
        if (__strLen > MAX_NAME_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.name = new byte[__strLen];
      }

      // Zero and negative lengths pass the size checks above, so they are rejected here, before
      // the length minus one is used as an index.
      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.name, __strLen);
      // The last byte read must be the terminator that write appended.
      if (this.name[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      // Catches an embedded NUL. For example, a length of 4 holding "ab", NUL, NUL passes the
      // last-byte check, but strlen gives 2, and 2 + 1 is not 4.
      if (__strLen != (CStringUtil.strlen(this.name) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

    this.refCount = reader.readByte();

    if (MAX_REFER_COUNT < this.refCount) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }

    // Grows refValues to exactly refCount only when it is too short. A longer array is reused, and
    // entries past refCount keep their earlier values.
    if (this.refValues.length < this.refCount) {
      // allocate new array.
      this.refValues = new int[this.refCount];
    }

    for (int __i = 0; __i < this.refCount; __i++) {
      this.refValues[__i] = reader.readLength();
    }

    // Read as a full int, mirroring writeInt in write, then checked against MAX_ITEM_COUNT.
    this.itemCount = reader.readLength();

    if (MAX_ITEM_COUNT < this.itemCount) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }

    // Same growth rule as refValues: the array is reallocated only when it cannot hold itemCount
    // entries.
    if (this.itemValues.length < this.itemCount) {
      // allocate new array.
      this.itemValues = new int[this.itemCount];
    }

    for (int __i = 0; __i < this.itemCount; __i++) {
      this.itemValues[__i] = reader.readLength();
    }

    {
      // The label follows the same length, terminator and embedded-NUL checks as the name, capped
      // at MAX_LABEL_LEN.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      if (__strLen > this.label.length) {
        if (__strLen > MAX_LABEL_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.label = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.label, __strLen);
      if (this.label[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      if (__strLen != (CStringUtil.strlen(this.label) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

    this.extra = reader.readLength();

    {
      // The comment string is the final field, validated the same way and capped at
      // MAX_COMMENT_LEN.
      int __strLen = reader.readInt();

      if (__strLen > reader.remaining()) {
        throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
      }
      if (__strLen > this.comment.length) {
        if (__strLen > MAX_COMMENT_LEN) {
          throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        // allocate new buffer.
        this.comment = new byte[__strLen];
      }

      if (__strLen < 1) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
      }

      reader.readBytes(this.comment, __strLen);
      if (this.comment[__strLen - 1] != '\0') {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
      if (__strLen != (CStringUtil.strlen(this.comment) + 1)) {
        throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
      }
    }

  }

}

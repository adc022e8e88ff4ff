/*
 * Encodes and decodes a record of one byte followed by four shorts, in a fixed order that write
 * and read share. It has no length prefixes or buffers, so the encoded size is the same for every
 * value.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ShortQuadRecord implements Codec {
  public byte kind;
  public short width;
  public short height;
  public short depth;
  public short weight;

  /**
   * Only a negative cutVer is rejected. Any other value is treated as version 1.
   */
  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.write(this.kind);
    writer.writeShort(this.width);
    writer.writeShort(this.height);
    writer.writeShort(this.depth);
    writer.writeShort(this.weight);

  }

  /**
   * The fields must be read in the same order that write emits them.
   */
  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.kind = reader.readByte();
    this.width = reader.readShort();
    this.height = reader.readShort();
    this.depth = reader.readShort();
    this.weight = reader.readShort();

  }

}

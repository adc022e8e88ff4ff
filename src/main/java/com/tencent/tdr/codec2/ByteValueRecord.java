package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * A record holding one byte and nothing else. Every cutVer except a negative one produces the same
 * output.
 */
public class ByteValueRecord implements Codec {
  public byte value;

  @Override
  public void write(ByteWriter writer, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    writer.write(this.value);

  }

  @Override
  public void read(ByteReader reader, int cutVer) throws TdrException {
    // version 0 or a newer version is treated as version 1
    if (1 > (cutVer == 0 || 1 < cutVer ? 1 : cutVer)) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    this.value = reader.readByte();

  }

}

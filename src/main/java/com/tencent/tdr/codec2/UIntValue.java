/*
 * Writes and reads one int value with writeInt and readInt, with no prefix around it. Before that,
 * zero and values above 1 become 1 for cutver, and a negative cutver throws.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class UIntValue implements Codec {
  public int value;

  @Override
  public void write(ByteWriter buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    buffer.writeInt(value);
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    value = buffer.readInt();
  }
}

/*
 * Serializes first and then second, in that order. write emits each with writeInt, while read
 * fills both through readLength. The cutver check is the same in both methods: zero or above 1
 * becomes 1, and a negative value throws.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntPair implements Codec {
  public int first;
  public int second;

  @Override
  public void write(ByteWriter buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    buffer.writeInt(first);
    buffer.writeInt(second);
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // Reads in the same order write used, so first is always filled before second.
    first = buffer.readLength();
    second = buffer.readLength();
  }
}

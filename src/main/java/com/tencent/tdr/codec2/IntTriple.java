/*
 * Serializes three ints in the order first, second, third. write uses writeInt for all of them;
 * read takes first through readInt and the other two through readLength. Both methods share the
 * same cutver normalization.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class IntTriple implements Codec {
  public int first;
  public int second;
  public int third;

  @Override
  public void write(ByteWriter buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    buffer.writeInt(first);
    buffer.writeInt(second);
    buffer.writeInt(third);
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    // Order must match write: first, then second, then third.
    first = buffer.readInt();
    second = buffer.readLength();
    third = buffer.readLength();
  }
}

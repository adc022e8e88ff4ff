/*
 * Encodes an int header, a flag byte and a count, followed by count payload bytes, and decodes
 * that layout back. The count is capped at 200000. read grows payload when it is too short, while
 * write refuses to send more bytes than payload holds.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class VarByteArray implements Codec {
  public int header;
  public byte flag;
  public int length;
  public byte[] payload = new byte[200000];
  @Override
  public void write(ByteWriter buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    buffer.writeInt(header);
    buffer.write(flag);
    buffer.writeInt(length);
    // These checks run after header, flag and length are already in the writer, so a failing call
    // leaves those three fields written.
    if (200000 < length) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }
    if (payload.length < length) {
      throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
    }
    // Only the first length bytes are sent: with length 3, payload[0] to payload[2] follow the
    // count.
    for (int i = 0; i < length; ++i) {
      buffer.write(payload[i]);
    }
  }

  @Override
  public void read(ByteReader buffer, int cutver) throws TdrException {
    int minCutver = 1;

    cutver = cutver == 0 || cutver > 1 ? 1 : cutver;
    if (minCutver > cutver) {
      throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
    }

    header = buffer.readLength();
    flag = buffer.readByte();
    // A negative count passes both checks below and the loop then reads no bytes.
    length = buffer.readLength();
    if (200000 < length) {
      throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
    }
    if (payload.length < length) {
      byte[] tmp = new byte[length];
      payload = tmp;
    }

    // Bytes beyond length keep whatever an earlier read or assignment left there.
    for (int i = 0; i < length; ++i) {
      payload[i] = buffer.readByte();
    }
  }
}

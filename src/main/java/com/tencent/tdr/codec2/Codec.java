/*
 * Contract for records that write their fields to a ByteWriter and read them back from a
 * ByteReader.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.TdrException;

public interface Codec {
    void write(ByteWriter dst, int iVersion) throws TdrException;
    void read(ByteReader src, int iVersion) throws TdrException;
}

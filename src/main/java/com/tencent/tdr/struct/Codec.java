/*
 * Contract for records that encode into a TdrWriter and decode from a TdrReader.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public interface Codec {
    void encode(TdrWriter writer, int version) throws TdrException;
    void decode(TdrReader reader, int version) throws TdrException;
}

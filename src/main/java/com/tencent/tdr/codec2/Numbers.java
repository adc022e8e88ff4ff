/*
 * Serializes five pairs, each an int id followed by a short, in a fixed A to E order. read
 * restores them pair by pair, with readLength for each int and readShort for each short. Both
 * sides apply the shared version clamp before touching the stream.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Numbers implements Codec {

    public int idA;

    public short shortA;

    public int idB;

    public short shortB;

    public int idC;

    public short shortC;

    public int idD;

    public short shortD;

    public int idE;

    public short shortE;

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // The pairs interleave int and short, so moving any field changes every later offset.
        writer.writeInt(idA);
        writer.writeShort(shortA);
        writer.writeInt(idB);
        writer.writeShort(shortB);
        writer.writeInt(idC);
        writer.writeShort(shortC);
        writer.writeInt(idD);
        writer.writeShort(shortD);
        writer.writeInt(idE);
        writer.writeShort(shortE);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Must mirror the write order exactly, one readLength then one readShort per pair.
        idA = reader.readLength();
        shortA = reader.readShort();
        idB = reader.readLength();
        shortB = reader.readShort();
        idC = reader.readLength();
        shortC = reader.readShort();
        idD = reader.readLength();
        shortD = reader.readShort();
        idE = reader.readLength();
        shortE = reader.readShort();
    }
}

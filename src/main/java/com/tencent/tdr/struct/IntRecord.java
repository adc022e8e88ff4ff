/*
 * Writes four header fields in order (firstInt, deviceId, command and controlFlag), with command
 * written as a short, and reads them back in the same sequence.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

/**
 * Header of CompositeRecord. On encode, firstInt is overwritten with the record length, and
 * command selects the payload.
 */
public class IntRecord implements Codec {
    /**
     * Must stay the first field written, because the composite record writes its length back at
     * the header's starting position.
     */
    public int firstInt;
    public int deviceId;
    /**
     * A short, so selectors are limited to the short range; every value FieldDispatcher recognizes
     * fits.
     */
    public short command;
    public int controlFlag;

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.writeInt(firstInt);
        writer.writeInt(deviceId);
        writer.writeShort(command);
        writer.writeInt(controlFlag);
    }

    @Override
    public void decode(TdrReader reader, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Decode reads firstInt with readCount rather than readInt; the other three fields use the
        // plain readers in encode's order.
        firstInt = reader.readCount();
        deviceId = reader.readInt();
        command = reader.readShort();
        controlFlag = reader.readInt();
    }
}

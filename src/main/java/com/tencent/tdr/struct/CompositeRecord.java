package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

/**
 * A header followed by a payload whose codec is chosen by the header's command.
 */
public class CompositeRecord implements Codec {
    public IntRecord header = new IntRecord();
    public FieldDispatcher payload = new FieldDispatcher();

    @Override
    public void encode(TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        int lengthPos = writer.getPosition();
        // This is the same position as lengthPos, so the written length covers the header bytes as
        // well as the payload.
        int dataStart = writer.getPosition();
        header.encode(writer, effectiveVersion);
        short selector = header.command;
        // The payload follows the header on the wire, and command picks which codec writes it.
        payload.encode(selector, writer, effectiveVersion);
        int currentPos = writer.getPosition();
        int totalLen = currentPos - dataStart;
        // the total record length is written back over the header's first field
        writer.writeIntAt(totalLen, lengthPos);
    }

    @Override
    public void decode(TdrReader reader, int version) throws TdrException {
        // Peeks at the leading length without consuming it, so header.decode still reads it as its
        // first field.
        int length = reader.peekInt(reader.getPosition() + 0);
        if (reader.getRemaining() < length) {
            throw new TdrException(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        header.decode(reader, effectiveVersion);
        short selector = header.command;
        // The header must be decoded first so that selector holds the value from the wire and not
        // a stale one.
        payload.decode(selector, reader, effectiveVersion);
    }
}

/*
 * Serializes a packet in fixed order: two version bytes, three ints, a kind byte, a
 * length-prefixed zero-terminated payload, a counted int list, an item kind byte, and a counted
 * list of DualStringField items. A final checksum int closes the packet. Counts are written before
 * their elements and capped at 2000 values and 1000 items. read checks those caps before growing
 * any array. Nested items are encoded with the same clamped version.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Packet implements Codec {

    public byte majorVersion;

    public byte minorVersion;

    public int sessionId;

    public int sequence;

    public int flags;

    public byte kind;

    public byte[] payload = new byte[512];

    public int valueCount;

    /**
     * Preallocated at the 2000 cap; only the first valueCount entries are written.
     */
    public int[] values = new int[2000];

    public byte itemKind;

    public int itemCount;

    /**
     * Every slot is filled by the constructor, so write can call items[i] without null checks up
     * to the cap.
     */
    public DualStringField[] items = new DualStringField[1000];

    public int checksum;

    public Packet() {
        for (int i = 0; i < 1000; i++) {
            items[i] = new DualStringField();
        }
    }

    @Override
    public void write(ByteWriter writer, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        writer.write(majorVersion);
        writer.write(minorVersion);
        writer.writeInt(sessionId);
        writer.writeInt(sequence);
        writer.writeInt(flags);
        writer.write(kind);
        // reserve the length prefix, patched once the string is written
        int cutLengthPos = writer.getPosition();
        writer.skip(4);
        int cutBufPos = writer.getPosition();
        int strLen = CStringUtil.strlen(payload);
        // The payload may hold at most 511 text bytes plus its terminator.
        if (strLen >= 512) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(payload, strLen);
        writer.write((byte) 0);
        int cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
        // The count precedes the values, and an over-limit count throws after it has been written.
        writer.writeInt(valueCount);
        if (2000 < valueCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Only reachable when a caller has replaced values with a shorter array.
        if (values.length < valueCount) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < valueCount; i++) {
            writer.writeInt(values[i]);
        }
        writer.write(itemKind);
        writer.writeInt(itemCount);
        // Items are capped at 1000, matching the constructor's allocation.
        if (1000 < itemCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (items.length < itemCount) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < itemCount; i++) {
            items[i].write(writer, version);
        }
        // The checksum is always last, after all items.
        writer.writeInt(checksum);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        majorVersion = reader.readByte();
        minorVersion = reader.readByte();
        sessionId = reader.readLength();
        sequence = reader.readLength();
        flags = reader.readLength();
        kind = reader.readByte();
        // Same string frame as write: the length must fit the unread input and lie between 1 and
        // 512.
        int cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (cutLen > payload.length) {
            if (cutLen > 512) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            payload = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(payload, cutLen);
        if (payload[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int strLen = CStringUtil.strlen(payload);
        // The terminator must be the first zero, so the payload text length equals cutLen minus 1.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        valueCount = reader.readLength();
        if (2000 < valueCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Grows only for a replaced shorter array; the cap check above limits it to 2000.
        if (values.length < valueCount) {
            values = new int[valueCount];
        }
        for (int i = 0; i < valueCount; i++) {
            values[i] = reader.readLength();
        }
        itemKind = reader.readByte();
        itemCount = reader.readLength();
        if (1000 < itemCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // A new array is filled with fresh items, because read below calls into each slot.
        if (items.length < itemCount) {
            items = new DualStringField[itemCount];
            for (int i = 0; i < itemCount; i++) {
                items[i] = new DualStringField();
            }
        }
        // Existing items are reused and overwritten in place.
        for (int i = 0; i < itemCount; i++) {
            items[i].read(reader, version);
        }
        // Read last, mirroring write.
        checksum = reader.readLength();
    }
}

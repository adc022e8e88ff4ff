/*
 * Serializes a signed count byte, that many TripleList entries (at most 5), and then one
 * length-prefixed zero-terminated string of at most 255 text bytes. write emits the count before
 * validating it, then each entry, then frames the string with a back-patched length. read restores
 * the count and entries, then checks the string's prefix against the unread input, the 256 cap and
 * the terminator position.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Roster implements Codec {

    /**
     * Stored as a signed byte; a negative value passes the cap check and the entry loops run zero
     * times.
     */
    public byte count;

    public TripleList[] entries = new TripleList[5];

    public byte[] data = new byte[256];

    /**
     * All five slots are created up front so write can index any entry up to the cap.
     */
    public Roster() {
        for (int i = 0; i < 5; i++) {
            entries[i] = new TripleList();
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
        // The count is written first, so an over-limit value throws after it is already in the
        // output.
        writer.write(count);
        if (5 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (entries.length < count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < count; i++) {
            entries[i].write(writer, version);
        }
        // reserve the length prefix, patched once the string is written
        int cutLengthPos = writer.getPosition();
        writer.skip(4);
        int cutBufPos = writer.getPosition();
        int strLen = CStringUtil.strlen(data);
        if (strLen >= 256) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        writer.writeBytes(data, strLen);
        writer.write((byte) 0);
        // Example: data "hi" writes three bytes after the prefix, so 3 is patched in.
        int cutLen = writer.getPosition() - cutBufPos;
        writer.writeIntAt(cutLen, cutLengthPos);
    }

    @Override
    public void read(ByteReader reader, int version) throws TdrException {
        if (version == 0 || 1 < version) {
            version = 1;
        }
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        // Entries follow directly after the count, so they must be read before the string.
        count = reader.readByte();
        if (5 < count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Rebuilds the array only if a caller shrank it, creating a TripleList for each slot that
        // will be read.
        if (entries.length < count) {
            entries = new TripleList[count];
            for (int i = 0; i < count; i++) {
                entries[i] = new TripleList();
            }
        }
        for (int i = 0; i < count; i++) {
            entries[i].read(reader, version);
        }
        // The string frame comes after all entries; its length must fit the unread input and lie
        // between 1 and 256.
        int cutLen = reader.readInt();
        if (cutLen > reader.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (cutLen > data.length) {
            if (cutLen > 256) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            data = new byte[cutLen];
        }
        if (1 > cutLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        reader.readBytes(data, cutLen);
        if (data[cutLen - 1] != 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        int strLen = CStringUtil.strlen(data);
        // The text length must be exactly cutLen minus 1, so an earlier zero is rejected.
        if (cutLen != strLen + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
    }
}

/*
 * Encodes a fixed record of three ints, a length-prefixed zero-terminated description of at most
 * 255 characters, and four shorts, and decodes the fields in the same order. The description is
 * written by reserving a 4-byte size slot and back-patching it after the bytes and terminator. The
 * shorts therefore land directly after the string, and their offset depends on its length.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class Record implements Codec {
    public int id;
    public int kind;
    public int size;
    /**
     * The default capacity is 256 bytes, one of which is taken by the terminator.
     */
    public byte[] description = new byte[256];
    public short weight;
    public short priority;
    public short retries;
    public short timeout;

    @Override
    public void write(ByteWriter stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        stream.writeInt(this.id);
        stream.writeInt(this.kind);
        stream.writeInt(this.size);

        int usedOff = stream.getPosition();
        // reserve room for the length prefix, filled in after the string
        stream.skip(4);
        int dataOff = stream.getPosition();
        int len = CStringUtil.strlen(this.description);
        if (len >= 256) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        stream.writeBytes(this.description, len);
        byte zero = 0;
        stream.write(zero);
        // The patch must come after the terminator so that the stored size counts it; a
        // description "hi" stores 3, followed by 'h', 'i', 0.
        stream.writeIntAt(stream.getPosition() - dataOff, usedOff);
        stream.writeShort(this.weight);
        stream.writeShort(this.priority);
        stream.writeShort(this.retries);
        stream.writeShort(this.timeout);
    }

    @Override
    public void read(ByteReader stream, int cutVer) throws TdrException {
        cutVer = (0 != cutVer && 1 >= cutVer) ? cutVer : 1;
        if (1 > cutVer) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        this.id = stream.readInt();
        this.kind = stream.readInt();
        this.size = stream.readInt();
        int usedSize = stream.readInt();


        int strlen = usedSize;
        // The size is checked against what remains, so a corrupt size cannot read past the buffer.
        if (strlen > stream.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // Growth beyond the current capacity is capped at 256 bytes, the same bound the writer
        // enforces.
        if (strlen > this.description.length) {
            if (strlen > 256) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            this.description = new byte[strlen];
        }
        if (1 > strlen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        stream.readBytes(this.description, strlen);
        if (0 != this.description[strlen - 1]) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // Rejects an embedded zero, because the first zero must be the last byte read.
        if (strlen != CStringUtil.strlen(this.description) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The shorts follow the string immediately, so their position relies on exactly the stored
        // number of string bytes having been consumed.
        this.weight = stream.readShort();
        this.priority = stream.readShort();
        this.retries = stream.readShort();
        this.timeout = stream.readShort();
    }
}

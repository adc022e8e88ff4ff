/*
 * Encodes a count byte followed by that many ShortRecord entries. The constructor fills 255
 * records in advance, so decoding normally reuses existing objects instead of allocating.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class RecordList implements Codec {
    public byte count;
    public ShortRecord[] items = new ShortRecord[255 /* record-count */];

    /**
     * Every slot is filled so that read and write can call items[i] without null checks for any
     * count that fits.
     */
    public RecordList() {
        for (int i = 0; i < 255 /* record-count */; i++) {
            this.items[i] = new ShortRecord();
        }
    }

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The count byte is written before the size check, so a failed check still leaves it in
        // the writer.
        writer.write(this.count);
        if (this.items.length < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        for (int i = 0; i < this.count; i++) {
            this.items[i].write(writer, version);
        }
    }

    @Override
    public void read(ByteReader reader, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // readByte returns a signed byte, so the loops below run only for counts from 0 to 127. A
        // negative count decodes no items.
        this.count = reader.readByte();
        // The array is replaced only when it is too small, and the replacement holds exactly count
        // fresh records.
        if (this.items.length < this.count) {
            this.items = new ShortRecord[this.count];
            for (int i = 0; i < this.count; i++) {
                this.items[i] = new ShortRecord();
            }
        }
        // Entries beyond count keep their previous contents. Only the first count records are
        // overwritten.
        for (int i = 0; i < this.count; i++) {
            this.items[i].read(reader, version);
        }
    }

}

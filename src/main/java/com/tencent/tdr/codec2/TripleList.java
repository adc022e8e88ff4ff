/*
 * Encodes a major byte and a count byte, then count IntTriple2 groups of three ints each. The
 * count is capped at 10 in both directions. The constructor fills all 10 slots in advance, and
 * decoding reuses them.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TripleList implements Codec {
    public byte major;
    public byte count;
    public IntTriple2[] items = new IntTriple2[10 /* triple-count */];

    /**
     * Filling every slot lets read and write index any position up to 10 without null checks.
     */
    public TripleList() {
        for (int i = 0; i < 10 /* triple-count */; i++) {
            this.items[i] = new IntTriple2();
        }
    }

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // major and count are written before the checks, so a failing count still leaves both
        // bytes in the writer.
        writer.write(this.major);
        writer.write(this.count);
        // The count limit is tested before the array-length check, so counts above 10 report that
        // specific error.
        if (10 /* triple-count */ < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (this.items.length < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        // Each triple writes three ints. For example, a count of 2 adds 24 bytes after the two
        // header bytes, assuming 4-byte ints.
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

        this.major = reader.readByte();
        // The count is read after major and must be 10 or less before any item is touched.
        this.count = reader.readByte();
        if (10 /* triple-count */ < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // The array is reallocated only if it is shorter than count. The replacement has exactly
        // count new triples.
        if (this.items.length < this.count) {
            this.items = new IntTriple2[this.count];
            for (int i = 0; i < this.count; i++) {
                this.items[i] = new IntTriple2();
            }
        }
        // Triples past count keep their earlier values, because only the first count entries are
        // read.
        for (int i = 0; i < this.count; i++) {
            this.items[i].read(reader, version);
        }
    }

}

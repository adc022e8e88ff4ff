/*
 * Encodes a count byte followed by up to 30 TagStr128 entries. Both directions enforce the 30
 * limit before touching any items. The constructor fills all 30 slots in advance, so a read with a
 * count that fits decodes into the existing objects.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class TagStr128Array implements Codec {
    public byte count;
    public TagStr128[] items = new TagStr128[30 /* refer-count */];

    /**
     * Pre-filling keeps every slot within the 30 limit non-null for both read and write.
     */
    public TagStr128Array() {
        for (int i = 0; i < 30 /* refer-count */; i++) {
            this.items[i] = new TagStr128();
        }
    }

    @Override
    public void write(ByteWriter writer, int cutVer) throws TdrException {
        int version = cutVer == 0 || 1 < cutVer ? 1 : cutVer;
        if (1 > version) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        // The count byte is emitted first, so if either check below fails, that byte is already in
        // the writer.
        writer.write(this.count);
        // This bound is checked before the array-length check, so a count above 30 reports the
        // count error rather than the array one.
        if (30 /* refer-count */ < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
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

        // The count is checked against 30 right after it is read, before the array can be
        // replaced.
        this.count = reader.readByte();
        if (30 /* refer-count */ < this.count) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // Under the 30 limit this replacement occurs only if items was swapped for a shorter
        // array. The new array then holds exactly count entries.
        if (this.items.length < this.count) {
            this.items = new TagStr128[this.count];
            for (int i = 0; i < this.count; i++) {
                this.items[i] = new TagStr128();
            }
        }
        // Each element decodes its own flag and string in turn, and entries past count keep their
        // old data.
        for (int i = 0; i < this.count; i++) {
            this.items[i].read(reader, version);
        }
    }

}

/*
 * Encodes a variable-length list of ShortRecord entries as a one-byte count followed by that many
 * records, each of which writes and reads itself. The constructor preallocates 255 records so that
 * read can decode into existing objects, and it only allocates when the count exceeds the current
 * array.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ItemList implements Codec {

    public ShortRecord[] items;
    public byte count;

    public ItemList() {
        items = new ShortRecord[255];
        for (int i = 0; i < 255; i++) {
            items[i] = new ShortRecord();
        }
    }

    @Override
    public void write(ByteWriter writer, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        writer.write(count);

        // This check runs after the count byte is already in the writer. It only trips if items
        // was replaced by an array shorter than count.
        if (items.length < count) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }

        for (int i = 0; i < count; i++) {
            items[i].write(writer, cutver);
        }
    }

    @Override
    public void read(ByteReader reader, int cutver) throws TdrException {

        cutver = (cutver == 0 || 1 < cutver) ? 1 : cutver;
        if (1 > cutver) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        count = reader.readByte();

        // Slots beyond count keep their earlier contents, because only the first count entries are
        // overwritten.
        if (items.length < count) {
            items = new ShortRecord[count];
            for (int i = 0; i < count; i++) {
                items[i] = new ShortRecord();
            }
        }

        for (int i = 0; i < count; i++) {
            items[i].read(reader, cutver);
        }
    }

}

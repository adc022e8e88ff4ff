/*
 * Encodes a byte count, that many length-prefixed zero-terminated strings, and a trailing int
 * checksum. Each string on the wire has the same shape as a single label: a 4-byte length that
 * counts the terminator, then the bytes. The constructor preallocates ten 4096-byte slots, and
 * read grows a slot only when an incoming length exceeds its current size. The checksum is carried
 * as a plain field and is never computed or checked here.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Variable-length array of short null-terminated strings (short limit: 4096 bytes each).
Units: count holds number of valid entries, max 10
*/
public class StringList implements Codec {
    public byte count;
    /**
     * There are always ten slots, each meant to hold one string of up to 4095 characters plus its
     * terminator.
     */
    public byte strings[][] = new byte[10][];
    public int checksum;

    /**
     * Fills every slot so that write can take strlen of any entry below count without hitting a
     * null.
     */
    public StringList(){
        for(int i = 0 ; i < 10; i++){
            strings[i] = new byte[4096];
        }
    }

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.write(count);
        // The count byte is already in the writer when this check runs, so no more than 10 strings
        // are ever written after it.
        if (count > 10) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        if (strings.length < count) throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);

        // Each string gets its own back-patched length slot, so a later string's offset depends on
        // every earlier string's length.
        for(int i = 0; i < count; ++i){
            int lenPos = writer.getPosition();
            // reserve 4 bytes for the length, filled in once the string is written
            writer.skip(4);
            int lenBasisPos = writer.getPosition();
            int len = CStringUtil.strlen(strings[i]);
            if (len >= 4096) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);

            writer.writeBytes(strings[i], len);
            writer.write((byte) 0);
            // For an entry "hi", 2 bytes plus the terminator are written, so the slot receives 3.
            writer.writeIntAt(writer.getPosition() - lenBasisPos, lenPos);
        }
        writer.writeInt(checksum);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        count = reader.readByte();
        if (count > 10) throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        // The slot array is replaced only if it is shorter than count. The new slots hold one byte
        // each, so any real string then takes the grow path below.
        if (strings.length < count) {
            strings = new byte[count][];
            for(int i = 0 ; i < count; ++i){
                strings[i] = new byte[1]; // initialize with length one
            }
        }
        for(int i = 0 ; i < count; ++i){
            int len = reader.readInt();
            if (len > reader.remaining()) throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
            // A slot grows to exactly len bytes, but never beyond 4096.
            if (len > strings[i].length) {
               if (len > 4096) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
               strings[i] = new byte[len];
            }
            // A zero or negative length is rejected, since each string needs at least its
            // terminator.
            if (len < 1) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);

            reader.readBytes(strings[i], len);
            // the length must include the trailing '\0'.
            if (!(strings[i][len-1] == 0)) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
            // The first zero must be the final byte, so a length of 3 requires exactly two
            // non-zero bytes before the terminator.
            if (!(len == (CStringUtil.strlen(strings[i]) + 1)))  throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // The checksum is read only after every string has been consumed, because it follows them
        // in the stream.
        checksum = reader.readInt();
    }
}

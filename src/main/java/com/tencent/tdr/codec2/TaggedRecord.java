/*
 * Encodes an int version, a zero-terminated text of at most 511 characters within a 512-byte
 * limit, a mode byte and an embedded TagStr128Array. Write back-fills the text's 4-byte length
 * once the bytes and terminator are out. Read checks that length against the remaining input and
 * the limit, verifies the terminator, and then reads mode and hands the rest of the stream to the
 * nested array's codec.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Struct with an int, a null-terminated string (limit: 512 bytes), a byte and a nested TagStr128Array.
*/
public class TaggedRecord implements Codec {
    public int version;
    public byte text[] = new byte[512];
    public byte mode;
    public TagStr128Array payload;

    /**
     * The nested array exists from construction, so both read and write can delegate to it without
     * a null check.
     */
    public TaggedRecord(){
        payload = new TagStr128Array();
    }

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.writeInt(version);
        int lenPos = writer.getPosition();
        // reserve 4 bytes for the length, filled in once the string is written
        writer.skip(4);
        // The length stored later is measured from this position, which excludes the 4-byte slot
        // itself.
        int lenBasisPos = writer.getPosition();
        int len = CStringUtil.strlen(text);
        // Caps text at 511 characters so that the terminator still fits within the 512-byte limit.
        if (len >= 512) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);

        writer.writeBytes(text, len);
        writer.write((byte) 0);
        // For a text of 10 characters, 11 bytes follow the slot, so 11 is written back into it.
        writer.writeIntAt(writer.getPosition() - lenBasisPos, lenPos);
        // Mode comes after the text, so its offset shifts with the text length.
        writer.write(mode);

        payload.write(writer, ver);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        version = reader.readLength();

        int len = reader.readInt();
        // Fails before copying if the declared length runs past the unread input.
        if (len > reader.remaining()) throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        // Text grows only up to 512 bytes, and a shorter length reuses the existing buffer.
        if(len > text.length){
            if(len > 512) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            text = new byte[len];
        }
        if (len < 1) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);

        reader.readBytes(text, len);
        // the length must include the trailing '\0'.
        if (!(text[len-1] == 0)) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        // Also rejects an early zero, for example 'a',0,'b',0 with length 4, where strlen is 1.
        if (!(len == (CStringUtil.strlen(text) + 1))) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);

        mode = reader.readByte();
        // The nested array is read last, after mode, using the same normalised version.
        payload.read(reader, ver);
    }
}

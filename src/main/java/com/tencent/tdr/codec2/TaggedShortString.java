/*
 * Encodes a one-byte kind followed by a length-prefixed, zero-terminated label of at most 31
 * characters within a 32-byte limit. Write reserves 4 bytes for the length, writes the label and
 * one zero byte, and then stores the span it wrote. Read rejects lengths that overrun the input,
 * exceed 32 or are below 1, and then requires the terminator to be the label's only zero.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/*
Small header plus a short null-terminated string (short limit: 32 bytes).
*/
public class TaggedShortString implements Codec {
    public byte kind;
    public byte label[] = new byte[32];

    @Override
    public void write(ByteWriter writer, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        writer.write(kind);
        // Saves the slot position because the length is unknown until the label has been written.
        int lenPos = writer.getPosition();
        // reserve 4 bytes for the length, filled in once the string is written
        writer.skip(4);
        int lenBasisPos = writer.getPosition();
        int len = CStringUtil.strlen(label);
        // 31 characters plus the terminator is the most that fits in 32 bytes.
        if (len >= 32) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);

        writer.writeBytes(label, len);
        writer.write((byte) 0);
        // An empty label writes only the zero byte, so the slot receives 1.
        writer.writeIntAt(writer.getPosition() - lenBasisPos, lenPos);
    }

    @Override
    public void read(ByteReader reader, int ver) throws TdrException {
        if ((ver == 0) || (ver > 1)) ver = 1;
        if (ver < 1) throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);

        kind = reader.readByte();

        int len = reader.readInt();
        // A declared length longer than the unread input fails before any copy.
        if (len > reader.remaining()) throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        if (len > label.length) {
            if(len > 32) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            // Grows to the declared length, which is at most 32 because of the check above.
            label = new byte[len];
        }
        // Even an empty label arrives with length 1, so anything smaller is invalid.
        if (len < 1) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);

        reader.readBytes(label, len);
        // the len should ended with '\0'.
        if (!(label[len-1] == 0)) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        // Requires exactly len - 1 non-zero bytes before the terminator, so 'a',0,0 with length 3
        // fails because strlen is 1.
        if (!(len == (CStringUtil.strlen(label) + 1))) throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
    }
}

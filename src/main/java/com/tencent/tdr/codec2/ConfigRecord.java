/*
 * Serializes a record with a fixed field order: one 4-byte int, five single bytes, another int,
 * three length-prefixed strings, a counted list of up to five strings, then three more strings.
 * write and read walk the fields in the same order, so adding or moving a field means changing
 * both methods together. Each string lives in a zero-terminated byte buffer whose declared size
 * caps its text. read reuses a buffer when it is big enough and otherwise grows it to the exact
 * incoming length, never past that cap.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

public class ConfigRecord implements Codec {

    public int version; // Record 4 bytes
    public byte kind; // Record 1 bytes
    public byte category; // Record 1 bytes
    public byte priority; // Record 1 bytes
    public byte state; // Record 1 bytes
    public byte grade; // Record 1 bytes
    public int size; // Record 4 bytes
    /**
     * Holds text up to its first zero byte. write sends at most 255 text bytes plus a terminator,
     * and read accepts a prefix of at most 256, terminator included.
     */
    public byte[] description = new byte[256]; // Record 256 bytes
    public byte[] title = new byte[64]; // Record 64 bytes
    public byte[] author = new byte[64]; // Record 64 bytes
    public int entryCount; // Record 4 bytes
    /**
     * Only the first entryCount slots are written or read. The constructor gives every one of the
     * five slots a 512-byte buffer.
     */
    public byte[][] entries = new byte[5][]; // Record 5 * 512 bytes
    public byte[] summary; // Record 128 bytes
    public byte[] owner; // Record 64 bytes
    public byte[] location; // Record 64 bytes

    /**
     * Allocates every string buffer, so a new instance has no null buffer for write or read to
     * touch.
     */
    public ConfigRecord () {
        for (int i = 0; i < 5; i += 1) {
            entries[i] = new byte[512];
        }
        summary = new byte[128];
        owner = new byte[64];
        location = new byte[64];
    }

    /**
     * Numbers go out as they are, while each string becomes a 4-byte length followed by its text
     * and a zero terminator. A string with no room for its terminator, or an entryCount above
     * five, throws partway through; whatever was already written stays in dst.
     */
    @Override
    public void write(ByteWriter dst, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        dst.writeInt(version);


        dst.write(kind);


        dst.write(category);


        dst.write(priority);


        dst.write(state);


        dst.write(grade);


        dst.writeInt(size);


        // Records where the length prefix belongs and reserves its four bytes. The length is only
        // known once the text and terminator are out, and writeIntAt fills it in at the end.
        int iPosDescLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosDescStart = dst.getPosition();
        int iDescLen = CStringUtil.strlen(description); // get non-padding string length of fixed char array
        // A text length of 256 or more would need, with its terminator, more than the field's 256
        // bytes, so 255 is the longest text accepted.
        if (iDescLen >= 256) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(description, iDescLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        // The patched length counts text plus terminator. A 10-byte description gives 11, which is
        // the value read later checks against strlen + 1.
        dst.writeIntAt(dst.getPosition() - iPosDescStart, iPosDescLen);


        // Same reserve-then-patch steps as description, capped at 63 text bytes for the 64-byte
        // field.
        int iPosTitleLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosTitleStart = dst.getPosition();
        int iTitleLen = CStringUtil.strlen(title); // get non-padding string length of fixed char array
        if (iTitleLen >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(title, iTitleLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosTitleStart, iPosTitleLen);


        // Same steps again, with a 63-byte cap for the 64-byte author field.
        int iPosAuthorLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosAuthorStart = dst.getPosition();
        int iAuthorLen = CStringUtil.strlen(author); // get non-padding string length of fixed char array
        if (iAuthorLen >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(author, iAuthorLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosAuthorStart, iPosAuthorLen);


        // The count is written before it is validated, and only the first entryCount buffers
        // follow it.
        dst.writeInt(entryCount);
        // Five is the number of slots the record declares, and read refuses the same bound.
        if (5 < entryCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        if (entries.length < entryCount) {
            throw new TdrException(ErrorCode.TDR_ERR_VAR_ARRAY_CONFLICT);
        }
        // Each entry becomes its own length-prefixed string of at most 511 text bytes. For
        // example, entries "ab" and "xyz" give prefixes 3 and 4.
        for (int i = 0; i < entryCount; i += 1) {
            int iPosEntriesLen = dst.getPosition();
            dst.skip(4); // skip string length
            int iPosEntriesStart = dst.getPosition();
            int iEntriesLen = CStringUtil.strlen(entries[i]); // get non-padding string length of fixed char array
            if (iEntriesLen >= 512) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            }
            dst.writeBytes(entries[i], iEntriesLen); // write only first length' element
            dst.write((byte) 0); // direct write string terminator
            dst.writeIntAt(dst.getPosition() - iPosEntriesStart, iPosEntriesLen);

        }


        // Summary is capped at 127 text bytes for its 128-byte field.
        int iPosSummaryLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosSummaryStart = dst.getPosition();
        int iSummaryLen = CStringUtil.strlen(summary); // get non-padding string length of fixed char array
        if (iSummaryLen >= 128) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(summary, iSummaryLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosSummaryStart, iPosSummaryLen);


        // Owner and location below both use the 64-byte cap, so each allows at most 63 text bytes.
        int iPosOwnerLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosOwnerStart = dst.getPosition();
        int iOwnerLen = CStringUtil.strlen(owner); // get non-padding string length of fixed char array
        if (iOwnerLen >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(owner, iOwnerLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosOwnerStart, iPosOwnerLen);


        int iPosLocationLen = dst.getPosition();
        dst.skip(4); // skip string length
        int iPosLocationStart = dst.getPosition();
        int iLocationLen = CStringUtil.strlen(location); // get non-padding string length of fixed char array
        if (iLocationLen >= 64) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
        }
        dst.writeBytes(location, iLocationLen); // write only first length' element
        dst.write((byte) 0); // direct write string terminator
        dst.writeIntAt(dst.getPosition() - iPosLocationStart, iPosLocationLen);

    }

    /**
     * Fills the fields from src in exactly the order write emits them. Each string's prefix is
     * checked against the remaining input, the field cap, a minimum of one and its terminator
     * before the next field is read. Any failure throws, and the fields read before it have
     * already been overwritten.
     */
    @Override
    public void read(ByteReader src, int iVersion) throws TdrException {
        // 0 or a version above 1 counts as 1; lower versions are rejected
        if (1 > (0 == iVersion || 1 < iVersion ? 1 : iVersion)) {
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }

        version = src.readInt();


        kind = src.readByte();


        category = src.readByte();


        priority = src.readByte();


        state = src.readByte();


        grade = src.readByte();


        size = src.readInt();


        // The prefix includes the terminator, matching the value write patches in.
        int iDescLen = src.readLength();
        // This check comes before any allocation, so a prefix larger than the remaining input
        // never leads to a buffer of that size.
        if (iDescLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        // A buffer that is big enough is reused as is. A smaller one is replaced by an array of
        // exactly the incoming length, and prefixes above 256 are refused.
        if (iDescLen > description.length) {
            if (iDescLen > 256) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                description = new byte[iDescLen];
            }
        }
        // A zero prefix is refused, because even an empty string carries its terminator and the
        // index iDescLen - 1 below needs at least one byte.
        if (1 > iDescLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(description, iDescLen);
        // The last received byte must be the terminator that write appended.
        if (description[iDescLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        // strlen + 1 must equal the prefix, so no zero byte may come earlier. A prefix of 4 with
        // bytes a, b, c, 0 passes (3 + 1), while a, 0, c, 0 gives 2 and is rejected.
        if (iDescLen != CStringUtil.strlen(description) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        // Title goes through the same checks as description, with a cap of 64.
        int iTitleLen = src.readLength();
        if (iTitleLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iTitleLen > title.length) {
            if (iTitleLen > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                title = new byte[iTitleLen];
            }
        }
        if (1 > iTitleLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(title, iTitleLen);
        if (title[iTitleLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iTitleLen != CStringUtil.strlen(title) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        // Author repeats the checks with a cap of 64.
        int iAuthorLen = src.readLength();
        if (iAuthorLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iAuthorLen > author.length) {
            if (iAuthorLen > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                author = new byte[iAuthorLen];
            }
        }
        if (1 > iAuthorLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(author, iAuthorLen);
        if (author[iAuthorLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iAuthorLen != CStringUtil.strlen(author) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }


        // Values above five are refused before any entry is read.
        entryCount = src.readInt();
        if (5 < entryCount) {
            throw new TdrException(ErrorCode.TDR_ERR_REFER_SURPASS_COUNT);
        }
        // The slot array grows only when it is shorter than the count, for example after entries
        // was replaced by a shorter array. The one-byte placeholders are then grown entry by entry
        // below.
        if (entries.length < entryCount) {
            entries = new byte[entryCount][];
            for (int i = 0; i < entryCount; i += 1) {
                entries[i] = new byte[1];
            }
        }
        // Each entry repeats the string checks with a 512-byte cap. Slots beyond entryCount keep
        // whatever they held before.
        for (int i = 0; i < entryCount; i += 1) {
            int iEntriesLen = src.readLength();
            if (iEntriesLen > src.remaining()) {
                throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
            }
            if (iEntriesLen > entries[i].length) {
                if (iEntriesLen > 512) {
                    throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
                } else {
                    entries[i] = new byte[iEntriesLen];
                }
            }
            if (1 > iEntriesLen) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
            }
            src.readBytes(entries[i], iEntriesLen);
            if (entries[i][iEntriesLen - 1] != (byte) 0) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
            }
            if (iEntriesLen != CStringUtil.strlen(entries[i]) + 1) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
            }

        }

        // Summary follows the same checks, capped at 128.
        int iSummaryLen = src.readLength();
        if (iSummaryLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iSummaryLen > summary.length) {
            if (iSummaryLen > 128) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                summary = new byte[iSummaryLen];
            }
        }
        if (1 > iSummaryLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(summary, iSummaryLen);
        if (summary[iSummaryLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iSummaryLen != CStringUtil.strlen(summary) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        int iOwnerLen = src.readLength();
        if (iOwnerLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iOwnerLen > owner.length) {
            if (iOwnerLen > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                owner = new byte[iOwnerLen];
            }
        }
        if (1 > iOwnerLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(owner, iOwnerLen);
        if (owner[iOwnerLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iOwnerLen != CStringUtil.strlen(owner) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

        // Location is the last field, so after it the reader sits just past this record.
        int iLocationLen = src.readLength();
        if (iLocationLen > src.remaining()) {
            throw new TdrException(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ);
        }
        if (iLocationLen > location.length) {
            if (iLocationLen > 64) {
                throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_BIG);
            } else {
                location = new byte[iLocationLen];
            }
        }
        if (1 > iLocationLen) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_TOO_SMALL);
        }
        src.readBytes(location, iLocationLen);
        if (location[iLocationLen - 1] != (byte) 0) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }
        if (iLocationLen != CStringUtil.strlen(location) + 1) {
            throw new TdrException(ErrorCode.TDR_ERR_STR_LEN_CONFLICT);
        }

    }
}

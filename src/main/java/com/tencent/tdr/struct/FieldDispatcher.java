/*
 * Maps a command selector to a payload record and forwards encode or decode to it. getCodec
 * creates each record on first use and keeps it in a field, so later calls with the same selector
 * reuse that instance and its contents. An unrecognized selector yields null, and then encode
 * writes nothing and decode reads nothing. Its encode and decode take the selector as an extra
 * argument instead of implementing Codec.
 */
package com.tencent.tdr.struct;

import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;

public class FieldDispatcher {
    public ShortRecord shortRecord;
    public ByteRecord byteRecord;
    public MixedRecord mixedRecord;
    public ByteArrayRecord mediaRecord;
    public Int64Record int64Record;
    /**
     * Selectors 1151 and 1152 each get their own Int64Record instance, so their values do not
     * overwrite each other.
     */
    public Int64Record delayRecord;
    public DualStringRecord dualStringRecord;
    public StringField stringRecord;
    /**
     * Likewise, 2004 and 2005 use separate StringField instances.
     */
    public StringField secondString;

    /**
     * Returns the cached record for the selector, creating it first if the field is null; for
     * example, selector 1023 used twice returns the same ByteRecord.
     */
    public Codec getCodec(int selector) {
        Codec codec = null;
        switch (selector) {
            case 1138: // ByteArray
                if (mediaRecord == null) mediaRecord = new ByteArrayRecord();
                codec = mediaRecord;
                break;
            case 1022: // ShortRecord
                if (shortRecord == null) shortRecord = new ShortRecord();
                codec = shortRecord;
                break;
            case 1023: // ByteRecord
                if (byteRecord == null) byteRecord = new ByteRecord();
                codec = byteRecord;
                break;
            case 1089: // MixedRecord
                if (mixedRecord == null) mixedRecord = new MixedRecord();
                codec = mixedRecord;
                break;
            case 1151: // Int64A
                if (int64Record == null) int64Record = new Int64Record();
                codec = int64Record;
                break;
            case 1152: // Int64B
                if (delayRecord == null) delayRecord = new Int64Record();
                codec = delayRecord;
                break;
            case 2003: // DualString
                if (dualStringRecord == null) dualStringRecord = new DualStringRecord();
                codec = dualStringRecord;
                break;
            case 2004: // StringField
                if (stringRecord == null) stringRecord = new StringField();
                codec = stringRecord;
                break;
            case 2005: // StringField
                if (secondString == null) secondString = new StringField();
                codec = secondString;
                break;
        }
        return codec;
    }

    public void encode(int selector, TdrWriter writer, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        Codec codec = getCodec(selector);
        // A null codec is skipped without any error, so an unknown command produces an empty
        // payload.
        if (codec != null) {
            codec.encode(writer, effectiveVersion);
        }
    }

    public void decode(int selector, TdrReader reader, int version) throws TdrException {
        int effectiveVersion = version;
        if (effectiveVersion == 0 || effectiveVersion > 1) {
            effectiveVersion = 1;
        }
        if (1 > effectiveVersion) {
            throw new TdrException(TdrErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        }
        Codec codec = getCodec(selector);
        // The same skip applies here, and the reader position stays where the header ended.
        if (codec != null) {
            codec.decode(reader, effectiveVersion);
        }
    }
}

/*
 * Maps numeric struct ids to Codec objects and routes encode and decode calls to them.
 * createStruct keeps one lazily built instance per id in a public field and returns that same
 * object on every later call, while an id with no case yields null. encode and decode check the
 * version id, look the instance up and call its write or read; for an unknown id both return
 * without doing anything. Because instances are reused, callers set fields on the looked-up object
 * before encode and take results from it after decode, before another decode of the same id
 * replaces them.
 */
package com.tencent.tdr.codec2;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;

/**
 * Structs are cached per registry object, so two registries build separate instances for the same
 * id unless a caller assigns the public fields across them.
 */
public class StructRegistry {
    /**
     * Every field starts null and is set the first time createStruct sees its id; reading a field
     * directly before that gives null, not an empty struct. Callers may also assign these fields,
     * and createStruct then returns the assigned object.
     */
    public Account account;
    public Roster roster;
    public VarBytes varBytes;
    public LongWithHeader longWithHeader;
    public ConfigRecord configRecord;
    public SignedByteValue signedByteValue;
    public MixedRecord2 mixedRecord2;
    public QuadShortStruct quadShortStruct;
    public BytePairRecord bytePairRecord;
    public PairInt pairInt;
    public NameTriple nameTriple;
    public Numbers numbers;
    public DualNameRecord dualNameRecord;
    public ByteValue2 byteValue2;
    public IntStringField intStringField;
    public ItemList itemList;
    /**
     * Set for id 1032; IntRecord writes its one int with writeInt and reads it with readInt.
     */
    public IntRecord intRecord;
    public ByteTaggedText byteTaggedText;
    public TaggedRecord taggedRecord;
    public IntStr128 intStr128;
    public PrefixedBoundedString512 prefixedBoundedString512;
    public IntPair intPair;
    public ByteStringField byteStringField;
    public StringPairRecord stringPairRecord;
    public VarByteArray varByteArray;
    public TripleInt tripleInt;
    public BinaryBlob binaryBlob;
    public BoundedString512 boundedString512;
    public UIntField uIntField;
    public UIntValue uIntValue;
    public StringField stringField;
    public NestedRecord2 nestedRecord2;
    public ExtendedRecord2 extendedRecord2;
    public MultiStringRecord multiStringRecord;
    public StringField128 stringField128;
    public ProfileRecord profileRecord;
    public IntValue intValue;
    /**
     * Set for id 1073; the StringRecord's read may replace its buffer array, so callers should go
     * through this object to reach the current array instead of keeping an earlier reference.
     */
    public StringRecord stringRecord;
    public BoundedString17 boundedString17;
    public LongBlobRecord longBlobRecord;
    public StringList stringList;
    public ByteIntLong byteIntLong;
    public TimestampRecord timestampRecord;
    public BoundedString32 boundedString32;
    public MixedPrimitiveRecord mixedPrimitiveRecord;
    public ByteValue byteValue;
    /**
     * Set for id 1092; ByteRecord2 carries a single byte.
     */
    public ByteRecord2 byteRecord2;
    public UnsignedIntField unsignedIntField;
    public MultiBlobRecord multiBlobRecord;
    public Int64Value int64Value;
    public ByteFloatPair byteFloatPair;
    public LargeStringRecord largeStringRecord;
    public TicketValue ticketValue;
    public Flag flag;
    public LevelValue levelValue;
    /**
     * Set for id 1111; PairRecord2 holds two ints written with writeInt.
     */
    public PairRecord2 pairRecord2;
    public TokenRecord tokenRecord;
    public TextRecord2 textRecord2;
    public CString16 cString16;
    public ByteTaggedString byteTaggedString;
    public ShortValue shortValue;
    public LongArrayRecord longArrayRecord;
    public MixedRecord mixedRecord;
    public ConfigRecord2 configRecord2;
    public IntValueRecord intValueRecord;
    public ShortString shortString;
    public IntArray intArray;
    public CountedIntArray countedIntArray;
    public StringField32 stringField32;
    public IntPairShortStruct intPairShortStruct;
    public StrBuf32 strBuf32;
    public ShortQuadRecord shortQuadRecord;
    public BytePair bytePair;
    public StringTripleRecord stringTripleRecord;
    public TaggedShortString taggedShortString;
    public TripleInt2 tripleInt2;
    public RecordList recordList;
    public IntField intField;
    public Int32Value int32Value;
    public StructArray structArray;
    public MediumString mediumString;
    public LabelRecord labelRecord;
    public TextRecord textRecord;
    public NamedRecord2 namedRecord2;
    public ByteValueRecord byteValueRecord;
    public NamedRecord namedRecord;
    public IntValue2 intValue2;
    /**
     * A second ShortQuadRecord, filled for id 2066 while shortQuadRecord serves id 2017; both have
     * the same layout but createStruct builds them separately, so decoding one id leaves the
     * other's values alone.
     */
    public ShortQuadRecord shortQuadRecord2;
    public KeyValue keyValue;
    /**
     * A second MixedPrimitiveRecord for id 2070, separate from the one cached for id 1089.
     */
    public MixedPrimitiveRecord mixedPrimitiveRecord2;
    public BoundedString128 boundedString128;
    /**
     * A second BytePair for id 2078, separate from the id 2019 instance.
     */
    public BytePair bytePair2;
    public IntValue3 intValue3;
    public PairRecord pairRecord;
    public Packet packet;
    public Header header;
    public NestedRecord nestedRecord;
    public SubItemList subItemList;
    public CompositeRecord compositeRecord;
    public Int32Box int32Box;
    public RecordList2 recordList2;
    public ItemListRecord itemListRecord;
    public ArrayRecord arrayRecord;
    /**
     * A second IntValueRecord for id 4030, separate from the id 2004 instance.
     */
    public IntValueRecord intValueRecord2;
    public StringField64 stringField64;
    public IntHolder intHolder;
    public CodeStr260 codeStr260;
    public Record record;
    public NamedStr260 namedStr260;
    public PathRecord pathRecord;
    public ByteLongValue byteLongValue;
    public UInt16Value uInt16Value;
    public ExtendedRecord extendedRecord;
    public FourFields fourFields;
    public Trailer trailer;
    public IndexedSection indexedSection;
    public IntArrays intArrays;
    public ByteRecord byteRecord;
    public NameField nameField;
    public UInt16Box uInt16Box;
    public IntTriple intTriple;
    /**
     * Set for id 5016, the highest id with a case. Adding a struct type means a field here and a
     * case in createStruct; encode and decode reach it through createStruct without further
     * changes.
     */
    public TwoIntRecord twoIntRecord;

    /**
     * Returns the cached Codec for tdrId, constructing it with its default field values on first
     * request and storing it in the matching field. Later calls with the same id return the
     * identical object, so values set by a caller or left by an earlier decode are seen by whoever
     * asks next. Ids without a case, including gaps inside the numbered bands, return null, and
     * nothing is created or stored for them.
     */
    public Codec createStruct(int tdrId) {
        // Stays null; only the default branch returns it, and that null is how encode and decode
        // learn an id is unknown.
        Codec codec = null;
        // Ids cluster in four bands, 1001–1120, 2002–2092, 4001–4051 and 5003–5016, and only the
        // listed values inside them have cases; e.g. 1003 and 1121 go to default. Each id has its
        // own field, even where two ids share a class. The switch matches exact values, so case
        // order does not matter, but each label must be unique.
        switch(tdrId) {
            // Every case follows this pattern: the first createStruct(1001) finds account null,
            // builds an Account and stores it; a second call skips construction and returns that
            // stored Account.
            case 1001:
                // The null test is the only guard, so if a caller sets account back to null, the
                // next lookup builds a fresh Account with default values and the old one is no
                // longer reachable through the registry.
                if(this.account == null) {
                    this.account = new Account();
                }
                // Hands out the stored reference, not a copy; whatever the caller changes on it
                // stays in the registry for later encode calls.
                return this.account;
            case 1002:
                if(this.roster == null) {
                    this.roster = new Roster();
                }
                return this.roster;
            case 1005:
                if(this.varBytes == null) {
                    this.varBytes = new VarBytes();
                }
                return this.varBytes;
            case 1007:
                if(this.longWithHeader == null) {
                    this.longWithHeader = new LongWithHeader();
                }
                return this.longWithHeader;
            case 1009:
                if(this.configRecord == null) {
                    this.configRecord = new ConfigRecord();
                }
                return this.configRecord;
            // The first band jumps from 1009 to 1020, so 1010 through 1019 have no struct.
            case 1020:
                if(this.signedByteValue == null) {
                    this.signedByteValue = new SignedByteValue();
                }
                return this.signedByteValue;
            case 1021:
                if(this.mixedRecord2 == null) {
                    this.mixedRecord2 = new MixedRecord2();
                }
                return this.mixedRecord2;
            case 1022:
                if(this.quadShortStruct == null) {
                    this.quadShortStruct = new QuadShortStruct();
                }
                return this.quadShortStruct;
            case 1023:
                if(this.bytePairRecord == null) {
                    this.bytePairRecord = new BytePairRecord();
                }
                return this.bytePairRecord;
            case 1024:
                if(this.pairInt == null) {
                    this.pairInt = new PairInt();
                }
                return this.pairInt;
            case 1025:
                if(this.nameTriple == null) {
                    this.nameTriple = new NameTriple();
                }
                return this.nameTriple;
            case 1026:
                if(this.numbers == null) {
                    this.numbers = new Numbers();
                }
                return this.numbers;
            case 1027:
                if(this.dualNameRecord == null) {
                    this.dualNameRecord = new DualNameRecord();
                }
                return this.dualNameRecord;
            case 1028:
                if(this.byteValue2 == null) {
                    this.byteValue2 = new ByteValue2();
                }
                return this.byteValue2;
            case 1029:
                if(this.intStringField == null) {
                    this.intStringField = new IntStringField();
                }
                return this.intStringField;
            case 1030:
                if(this.itemList == null) {
                    this.itemList = new ItemList();
                }
                return this.itemList;
            // Id 1032 gives an IntRecord; a new one holds value 0, so encoding it before setting
            // value writes an int 0.
            case 1032:
                if(this.intRecord == null) {
                    this.intRecord = new IntRecord();
                }
                return this.intRecord;
            case 1034:
                if(this.byteTaggedText == null) {
                    this.byteTaggedText = new ByteTaggedText();
                }
                return this.byteTaggedText;
            case 1039:
                if(this.taggedRecord == null) {
                    this.taggedRecord = new TaggedRecord();
                }
                return this.taggedRecord;
            case 1041:
                if(this.intStr128 == null) {
                    this.intStr128 = new IntStr128();
                }
                return this.intStr128;
            case 1042:
                if(this.prefixedBoundedString512 == null) {
                    this.prefixedBoundedString512 = new PrefixedBoundedString512();
                }
                return this.prefixedBoundedString512;
            case 1044:
                if(this.intPair == null) {
                    this.intPair = new IntPair();
                }
                return this.intPair;
            case 1047:
                if(this.byteStringField == null) {
                    this.byteStringField = new ByteStringField();
                }
                return this.byteStringField;
            case 1049:
                if(this.stringPairRecord == null) {
                    this.stringPairRecord = new StringPairRecord();
                }
                return this.stringPairRecord;
            case 1053:
                if(this.varByteArray == null) {
                    this.varByteArray = new VarByteArray();
                }
                return this.varByteArray;
            case 1055:
                if(this.tripleInt == null) {
                    this.tripleInt = new TripleInt();
                }
                return this.tripleInt;
            case 1057:
                if(this.binaryBlob == null) {
                    this.binaryBlob = new BinaryBlob();
                }
                return this.binaryBlob;
            case 1059:
                if(this.boundedString512 == null) {
                    this.boundedString512 = new BoundedString512();
                }
                return this.boundedString512;
            case 1061:
                if(this.uIntField == null) {
                    this.uIntField = new UIntField();
                }
                return this.uIntField;
            case 1063:
                if(this.uIntValue == null) {
                    this.uIntValue = new UIntValue();
                }
                return this.uIntValue;
            case 1065:
                if(this.stringField == null) {
                    this.stringField = new StringField();
                }
                return this.stringField;
            case 1067:
                if(this.nestedRecord2 == null) {
                    this.nestedRecord2 = new NestedRecord2();
                }
                return this.nestedRecord2;
            case 1068:
                if(this.extendedRecord2 == null) {
                    this.extendedRecord2 = new ExtendedRecord2();
                }
                return this.extendedRecord2;
            case 1069:
                if(this.multiStringRecord == null) {
                    this.multiStringRecord = new MultiStringRecord();
                }
                return this.multiStringRecord;
            case 1070:
                if(this.stringField128 == null) {
                    this.stringField128 = new StringField128();
                }
                return this.stringField128;
            case 1071:
                if(this.profileRecord == null) {
                    this.profileRecord = new ProfileRecord();
                }
                return this.profileRecord;
            case 1072:
                if(this.intValue == null) {
                    this.intValue = new IntValue();
                }
                return this.intValue;
            // Id 1073 gives a StringRecord; its read can throw a STR_LEN error after bytes were
            // already copied into the cached buffer, leaving that buffer changed.
            case 1073:
                if(this.stringRecord == null) {
                    this.stringRecord = new StringRecord();
                }
                return this.stringRecord;
            case 1075:
                if(this.boundedString17 == null) {
                    this.boundedString17 = new BoundedString17();
                }
                return this.boundedString17;
            case 1077:
                if(this.longBlobRecord == null) {
                    this.longBlobRecord = new LongBlobRecord();
                }
                return this.longBlobRecord;
            case 1079:
                if(this.stringList == null) {
                    this.stringList = new StringList();
                }
                return this.stringList;
            case 1083:
                if(this.byteIntLong == null) {
                    this.byteIntLong = new ByteIntLong();
                }
                return this.byteIntLong;
            case 1086:
                if(this.timestampRecord == null) {
                    this.timestampRecord = new TimestampRecord();
                }
                return this.timestampRecord;
            case 1087:
                if(this.boundedString32 == null) {
                    this.boundedString32 = new BoundedString32();
                }
                return this.boundedString32;
            case 1089:
                if(this.mixedPrimitiveRecord == null) {
                    this.mixedPrimitiveRecord = new MixedPrimitiveRecord();
                }
                return this.mixedPrimitiveRecord;
            case 1090:
                if(this.byteValue == null) {
                    this.byteValue = new ByteValue();
                }
                return this.byteValue;
            // Id 1092 gives a ByteRecord2, which writes and reads exactly one byte.
            case 1092:
                if(this.byteRecord2 == null) {
                    this.byteRecord2 = new ByteRecord2();
                }
                return this.byteRecord2;
            case 1093:
                if(this.unsignedIntField == null) {
                    this.unsignedIntField = new UnsignedIntField();
                }
                return this.unsignedIntField;
            case 1094:
                if(this.multiBlobRecord == null) {
                    this.multiBlobRecord = new MultiBlobRecord();
                }
                return this.multiBlobRecord;
            case 1097:
                if(this.int64Value == null) {
                    this.int64Value = new Int64Value();
                }
                return this.int64Value;
            case 1098:
                if(this.byteFloatPair == null) {
                    this.byteFloatPair = new ByteFloatPair();
                }
                return this.byteFloatPair;
            case 1102:
                if(this.largeStringRecord == null) {
                    this.largeStringRecord = new LargeStringRecord();
                }
                return this.largeStringRecord;
            case 1103:
                if(this.ticketValue == null) {
                    this.ticketValue = new TicketValue();
                }
                return this.ticketValue;
            case 1106:
                if(this.flag == null) {
                    this.flag = new Flag();
                }
                return this.flag;
            case 1110:
                if(this.levelValue == null) {
                    this.levelValue = new LevelValue();
                }
                return this.levelValue;
            // Id 1111 gives a PairRecord2; write emits fieldA then fieldB as ints and read fills
            // them in that same order.
            case 1111:
                if(this.pairRecord2 == null) {
                    this.pairRecord2 = new PairRecord2();
                }
                return this.pairRecord2;
            case 1114:
                if(this.tokenRecord == null) {
                    this.tokenRecord = new TokenRecord();
                }
                return this.tokenRecord;
            case 1115:
                if(this.textRecord2 == null) {
                    this.textRecord2 = new TextRecord2();
                }
                return this.textRecord2;
            case 1116:
                if(this.cString16 == null) {
                    this.cString16 = new CString16();
                }
                return this.cString16;
            case 1117:
                if(this.byteTaggedString == null) {
                    this.byteTaggedString = new ByteTaggedString();
                }
                return this.byteTaggedString;
            case 1118:
                if(this.shortValue == null) {
                    this.shortValue = new ShortValue();
                }
                return this.shortValue;
            case 1120:
                if(this.longArrayRecord == null) {
                    this.longArrayRecord = new LongArrayRecord();
                }
                return this.longArrayRecord;
            // The second band starts here; the first ends at 1120, so 1121 through 2001 all fall
            // to default.
            case 2002:
                if(this.mixedRecord == null) {
                    this.mixedRecord = new MixedRecord();
                }
                return this.mixedRecord;
            case 2003:
                if(this.configRecord2 == null) {
                    this.configRecord2 = new ConfigRecord2();
                }
                return this.configRecord2;
            case 2004:
                if(this.intValueRecord == null) {
                    this.intValueRecord = new IntValueRecord();
                }
                return this.intValueRecord;
            case 2005:
                if(this.shortString == null) {
                    this.shortString = new ShortString();
                }
                return this.shortString;
            case 2008:
                if(this.intArray == null) {
                    this.intArray = new IntArray();
                }
                return this.intArray;
            case 2010:
                if(this.countedIntArray == null) {
                    this.countedIntArray = new CountedIntArray();
                }
                return this.countedIntArray;
            case 2013:
                if(this.stringField32 == null) {
                    this.stringField32 = new StringField32();
                }
                return this.stringField32;
            case 2014:
                if(this.intPairShortStruct == null) {
                    this.intPairShortStruct = new IntPairShortStruct();
                }
                return this.intPairShortStruct;
            case 2015:
                if(this.strBuf32 == null) {
                    this.strBuf32 = new StrBuf32();
                }
                return this.strBuf32;
            case 2017:
                if(this.shortQuadRecord == null) {
                    this.shortQuadRecord = new ShortQuadRecord();
                }
                return this.shortQuadRecord;
            case 2019:
                if(this.bytePair == null) {
                    this.bytePair = new BytePair();
                }
                return this.bytePair;
            case 2021:
                if(this.stringTripleRecord == null) {
                    this.stringTripleRecord = new StringTripleRecord();
                }
                return this.stringTripleRecord;
            case 2023:
                if(this.taggedShortString == null) {
                    this.taggedShortString = new TaggedShortString();
                }
                return this.taggedShortString;
            case 2025:
                if(this.tripleInt2 == null) {
                    this.tripleInt2 = new TripleInt2();
                }
                return this.tripleInt2;
            case 2029:
                if(this.recordList == null) {
                    this.recordList = new RecordList();
                }
                return this.recordList;
            case 2030:
                if(this.intField == null) {
                    this.intField = new IntField();
                }
                return this.intField;
            case 2032:
                if(this.int32Value == null) {
                    this.int32Value = new Int32Value();
                }
                return this.int32Value;
            case 2033:
                if(this.structArray == null) {
                    this.structArray = new StructArray();
                }
                return this.structArray;
            case 2038:
                if(this.mediumString == null) {
                    this.mediumString = new MediumString();
                }
                return this.mediumString;
            case 2045:
                if(this.labelRecord == null) {
                    this.labelRecord = new LabelRecord();
                }
                return this.labelRecord;
            case 2049:
                if(this.textRecord == null) {
                    this.textRecord = new TextRecord();
                }
                return this.textRecord;
            case 2052:
                if(this.namedRecord2 == null) {
                    this.namedRecord2 = new NamedRecord2();
                }
                return this.namedRecord2;
            case 2060:
                if(this.byteValueRecord == null) {
                    this.byteValueRecord = new ByteValueRecord();
                }
                return this.byteValueRecord;
            case 2064:
                if(this.namedRecord == null) {
                    this.namedRecord = new NamedRecord();
                }
                return this.namedRecord;
            case 2065:
                if(this.intValue2 == null) {
                    this.intValue2 = new IntValue2();
                }
                return this.intValue2;
            case 2066:
                if(this.shortQuadRecord2 == null) {
                    this.shortQuadRecord2 = new ShortQuadRecord();
                }
                return this.shortQuadRecord2;
            case 2069:
                if(this.keyValue == null) {
                    this.keyValue = new KeyValue();
                }
                return this.keyValue;
            case 2070:
                if(this.mixedPrimitiveRecord2 == null) {
                    this.mixedPrimitiveRecord2 = new MixedPrimitiveRecord();
                }
                return this.mixedPrimitiveRecord2;
            case 2074:
                if(this.boundedString128 == null) {
                    this.boundedString128 = new BoundedString128();
                }
                return this.boundedString128;
            case 2078:
                if(this.bytePair2 == null) {
                    this.bytePair2 = new BytePair();
                }
                return this.bytePair2;
            case 2084:
                if(this.intValue3 == null) {
                    this.intValue3 = new IntValue3();
                }
                return this.intValue3;
            case 2092:
                if(this.pairRecord == null) {
                    this.pairRecord = new PairRecord();
                }
                return this.pairRecord;
            // The third band starts at 4001; ids 2093 through 4000 have no case and return null.
            case 4001:
                if(this.packet == null) {
                    this.packet = new Packet();
                }
                return this.packet;
            case 4002:
                if(this.header == null) {
                    this.header = new Header();
                }
                return this.header;
            case 4005:
                if(this.nestedRecord == null) {
                    this.nestedRecord = new NestedRecord();
                }
                return this.nestedRecord;
            case 4008:
                if(this.subItemList == null) {
                    this.subItemList = new SubItemList();
                }
                return this.subItemList;
            case 4009:
                if(this.compositeRecord == null) {
                    this.compositeRecord = new CompositeRecord();
                }
                return this.compositeRecord;
            case 4010:
                if(this.int32Box == null) {
                    this.int32Box = new Int32Box();
                }
                return this.int32Box;
            case 4012:
                if(this.recordList2 == null) {
                    this.recordList2 = new RecordList2();
                }
                return this.recordList2;
            case 4013:
                if(this.itemListRecord == null) {
                    this.itemListRecord = new ItemListRecord();
                }
                return this.itemListRecord;
            case 4029:
                if(this.arrayRecord == null) {
                    this.arrayRecord = new ArrayRecord();
                }
                return this.arrayRecord;
            case 4030:
                if(this.intValueRecord2 == null) {
                    this.intValueRecord2 = new IntValueRecord();
                }
                return this.intValueRecord2;
            case 4031:
                if(this.stringField64 == null) {
                    this.stringField64 = new StringField64();
                }
                return this.stringField64;
            case 4039:
                if(this.intHolder == null) {
                    this.intHolder = new IntHolder();
                }
                return this.intHolder;
            case 4040:
                if(this.codeStr260 == null) {
                    this.codeStr260 = new CodeStr260();
                }
                return this.codeStr260;
            case 4041:
                if(this.record == null) {
                    this.record = new Record();
                }
                return this.record;
            case 4042:
                if(this.namedStr260 == null) {
                    this.namedStr260 = new NamedStr260();
                }
                return this.namedStr260;
            case 4045:
                if(this.pathRecord == null) {
                    this.pathRecord = new PathRecord();
                }
                return this.pathRecord;
            case 4046:
                if(this.byteLongValue == null) {
                    this.byteLongValue = new ByteLongValue();
                }
                return this.byteLongValue;
            case 4049:
                if(this.uInt16Value == null) {
                    this.uInt16Value = new UInt16Value();
                }
                return this.uInt16Value;
            case 4050:
                if(this.extendedRecord == null) {
                    this.extendedRecord = new ExtendedRecord();
                }
                return this.extendedRecord;
            case 4051:
                if(this.fourFields == null) {
                    this.fourFields = new FourFields();
                }
                return this.fourFields;
            // The last band starts at 5003; 4052 through 5002 have no case.
            case 5003:
                if(this.trailer == null) {
                    this.trailer = new Trailer();
                }
                return this.trailer;
            case 5004:
                if(this.indexedSection == null) {
                    this.indexedSection = new IndexedSection();
                }
                return this.indexedSection;
            case 5007:
                if(this.intArrays == null) {
                    this.intArrays = new IntArrays();
                }
                return this.intArrays;
            case 5008:
                // Id 5008 gives a ByteRecord, a different class from the ByteRecord2 cached for id
                // 1092.
                if(this.byteRecord == null) {
                    this.byteRecord = new ByteRecord();
                }
                return this.byteRecord;
            case 5010:
                if(this.nameField == null) {
                    this.nameField = new NameField();
                }
                return this.nameField;
            case 5011:
                if(this.uInt16Box == null) {
                    this.uInt16Box = new UInt16Box();
                }
                return this.uInt16Box;
            case 5014:
                if(this.intTriple == null) {
                    this.intTriple = new IntTriple();
                }
                return this.intTriple;
            // Id 5016 gives a TwoIntRecord, whose read fills both fields with readInt.
            case 5016:
                if(this.twoIntRecord == null) {
                    this.twoIntRecord = new TwoIntRecord();
                }
                return this.twoIntRecord;
            // Reached for any id without a case, such as 0, a negative id or anything above 5016.
            default:
                // Returning null rather than throwing leaves the decision to encode and decode,
                // which simply skip the call.
                return codec;
        }
    }

    /**
     * Writes the struct registered under tdrId into writeBuf using whatever its fields currently
     * hold. The version is checked before lookup, so a negative version throws without creating an
     * instance, and an unknown id writes nothing and raises no error. encode sets no field values
     * itself; callers fill the struct first through createStruct or the public field.
     */
    public void encode(int tdrId, ByteWriter writeBuf, int curVerId) throws TdrException {
        // 0 and every value above 1 become 1, e.g. 3 becomes 1; after this step curVerId is either
        // 1 or negative.
        if(curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        // Only negative versions reach this, e.g. -1 throws TDR_ERR_CUTVER_TOO_SMALL.
        if(1 > curVerId) {
            // Thrown before createStruct runs, so a rejected encode leaves the cache unchanged and
            // writeBuf untouched.
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        } else {
            // May construct the struct on this very call, in which case it goes out with default
            // values; e.g. id 1032 on a fresh registry writes an int 0.
            Codec codec = this.createStruct(tdrId);
            // A null codec means tdrId has no case and writeBuf is left untouched. The method
            // returns normally either way, so a caller that needs to know whether the id exists
            // can check createStruct(tdrId) for null first.
            if(codec != null) {
                // Passes the normalized version, always 1 at this point; codecs such as IntRecord
                // and StringRecord repeat the same check and keep it at 1. Any TdrException from
                // write propagates to the caller unchanged.
                codec.write(writeBuf, curVerId);
            }

        }
    }

    /**
     * Reads the struct registered under tdrId from readBuf into the cached instance and leaves the
     * result there for the caller to pick up through createStruct(tdrId) or the matching field.
     * Version handling mirrors encode: negative versions throw before lookup, and an unknown id
     * reads nothing and raises no error.
     */
    public void decode(int tdrId, ByteReader readBuf, int curVerId) throws TdrException {
        // e.g. 2 becomes 1 here, while -5 stays negative and is rejected just below.
        if(curVerId == 0 || 1 < curVerId) {
            curVerId = 1;
        }

        if(1 > curVerId) {
            // Thrown before lookup, so a rejected decode neither creates the struct nor consumes
            // any of readBuf.
            throw new TdrException(ErrorCode.TDR_ERR_CUTVER_TOO_SMALL);
        } else {
            // Returns the same object as every earlier lookup of this id, so this read overwrites
            // the values of a previous decode as well as any a caller set up for encoding.
            Codec codec = this.createStruct(tdrId);
            // For an unknown id readBuf is left untouched, so the next decode starts at the same
            // position.
            if(codec != null) {
                // If read throws partway, the exception propagates and the cached struct can hold
                // a mix of new and old values: PairRecord2 and TwoIntRecord assign fieldA before
                // reading fieldB, and StringRecord copies bytes before its terminator checks.
                codec.read(readBuf, curVerId);
            }

        }
    }
}

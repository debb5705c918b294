/*
 * Catalogs the SQL data types the driver knows; each constant carries a JDBC type code, a vendor
 * type code, a precision, a radix, a one-letter type symbol and a value converter. Declaration
 * order matters: ordinals below Simple mark the complex kinds, and many int constants copy
 * ordinals so callers can work with plain ints. A static block fills three lookup tables at class
 * load: SQL code to constant (forSqlType, forCode), vendor type back to SQL code
 * (sqlCodeForVendorType, fromSqlType), and ordinal pairs to the type two operands share
 * (commonType). After loading, registerVendorType is the one method here that writes to a table.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.convert.BooleanConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.BytesConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.Converter;
import com.welrovo.jdbc.mongodb.phoenix.convert.DateConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.DecimalConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.DoubleConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.GuidConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.IntegerConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.LongConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.PassThroughConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.TimeConverter;
import com.welrovo.jdbc.mongodb.phoenix.convert.TimestampConverter;

import java.util.HashMap;
import java.util.Map;

public enum DataType implements SqlTypeCodes {

    /**
     * Constant order is part of the contract. isComplex compares ordinals with Simple, and every
     * *_ORDINAL and code constant below copies an ordinal, so Row through Map (ordinals 0 to 6)
     * must stay ahead of Simple. None of the complex kinds, nor Simple, Position or Hierarchy, is
     * entered in typeBySqlCode, so forSqlType never returns them.
     */
    Row(0,0,0,8,'R',PassThroughConverter.getInstance()),
    UDT(17,2002,0,8,'U',PassThroughConverter.getInstance()),
    Variant(-150,2002,0,8,'V',PassThroughConverter.getInstance()),
    Tuple(0,0,0,8,'T',PassThroughConverter.getInstance()),
    Set(0,0,0,8,'S',PassThroughConverter.getInstance()),
    List(50,2003,0,8,'L',PassThroughConverter.getInstance()),
    Map(0,0,0,8,'M',PassThroughConverter.getInstance()),
    /**
     * Simple is the boundary: it and every constant after it, including Position, Hierarchy and
     * Null, count as simple in isSimple.
     */
    Simple(0,0,0,8,'*',PassThroughConverter.getInstance()),
    Position(0,0,0,3,'P',PassThroughConverter.getInstance()),
    Hierarchy(0,0,0,8,'H',PassThroughConverter.getInstance()),
    /**
     * JSON shares jdbcType -1 with LongVarChar, and Raw shares -4 with LongVarBinary. Neither is
     * entered in typeBySqlCode, so forSqlType(-1) yields LongVarChar and forSqlType(-4) yields
     * LongVarBinary.
     */
    JSON(-1,-1,0,8,'J',StringConverter.getInstance()),
    Raw(-4,-4,0,5,'X',BytesConverter.getInstance()),
    /**
     * BigInt's jdbcType (25) differs from its vendorType (-5). The reverse table maps vendor -5 to
     * 25, so fromSqlType(-5) returns 25; -5 is also added as a forward alias after that table is
     * built.
     */
    BigInt(25,-5,19,4,'l',LongConverter.getInstance()),
    Binary(60,-2,0,5,'x',BytesConverter.getInstance()),
    Bit(14,-7,0,5,'x',BytesConverter.getInstance()),
    Blob(30,2004,0,5,'x',BytesConverter.getInstance()),
    Boolean(16,16,1,1,'b',BooleanConverter.getInstance()),
    Char(1,1,0,8,'c',StringConverter.getInstance()),
    Clob(40,2005,0,8,'c',StringConverter.getInstance()),
    Date(91,91,0,7,'d',DateConverter.getInstance()),
    /**
     * Integer.MIN_VALUE as precision marks Decimal and Numeric. getSearchable turns it into 1 and
     * getPrecision returns it unchanged, so a caller must test for it before using the precision
     * as a digit count.
     */
    Decimal(3,3,java.lang.Integer.MIN_VALUE,0,'n',DecimalConverter.getInstance()),
    Double(8,8,15,2,'e',DoubleConverter.getInstance()),
    Float(6,6,15,2,'f',DoubleConverter.getInstance()),
    /**
     * GUID reports jdbcType 1 like Char but is registered in typeBySqlCode under -11. As a result
     * forSqlType(1) returns Char and forSqlType(-11) returns GUID. Its vendorType 1 also collides
     * with Char's in the reverse table.
     */
    GUID(1,1,36,8,'c',GuidConverter.getInstance()),
    Integer(4,4,10,3,'i',IntegerConverter.getInstance()),
    IntervalDay(103,103,0,9,'v',PassThroughConverter.getInstance()),
    IntervalDayToHour(108,108,0,9,'v',PassThroughConverter.getInstance()),
    IntervalDayToMinute(109,109,0,9,'v',PassThroughConverter.getInstance()),
    IntervalDayToSecond(110,110,0,9,'v',PassThroughConverter.getInstance()),
    IntervalHour(104,104,0,9,'v',PassThroughConverter.getInstance()),
    IntervalHourToMinute(111,111,0,9,'v',PassThroughConverter.getInstance()),
    IntervalHourToSecond(112,112,0,9,'v',PassThroughConverter.getInstance()),
    IntervalMinute(105,105,0,9,'v',PassThroughConverter.getInstance()),
    IntervalMinuteToSecond(113,113,0,9,'v',PassThroughConverter.getInstance()),
    IntervalMonth(102,102,0,10,'v',PassThroughConverter.getInstance()),
    IntervalSecond(106,106,0,9,'v',PassThroughConverter.getInstance()),
    IntervalYear(101,101,0,10,'v',PassThroughConverter.getInstance()),
    IntervalYearToMonth(107,107,0,10,'v',PassThroughConverter.getInstance()),
    LongVarBinary(-4,-4,0,5,'x',BytesConverter.getInstance()),
    LongVarChar(-1,-1,0,8,'c',StringConverter.getInstance()),
    /**
     * commonType matches Null by identity and yields the other operand; its type letter is a
     * space.
     */
    Null(0,0,0,8,' ',PassThroughConverter.getInstance()),
    NVarChar(-9,-9,0,8,'c',StringConverter.getInstance()),
    Numeric(2,2,java.lang.Integer.MIN_VALUE,0,'n',DecimalConverter.getInstance()),
    Real(7,7,15,2,'f',DoubleConverter.getInstance()),
    SmallInt(5,5,5,3,'s',IntegerConverter.getInstance()),
    Time(92,92,0,6,'t',TimeConverter.getInstance()),
    TimeWithTimeZone(94,2013,0,6,'t',TimeConverter.getInstance()),
    Timestamp(93,93,0,7,'z',TimestampConverter.getInstance()),
    TimestampWithTimeZone(95,2014,0,7,'z',TimestampConverter.getInstance()),
    TinyInt(-6,-6,3,3,'a',IntegerConverter.getInstance()),
    VarBinary(61,-3,0,5,'x',BytesConverter.getInstance()),
    VarChar(12,12,0,8,'c',StringConverter.getInstance()),
    /**
     * VarCharIgnoreCase has its own jdbcType 100 but shares VarChar's vendorType 12, so both
     * compete for the single vendor-12 entry of codeByVendorType.
     */
    VarCharIgnoreCase(100,12,0,8,'c',StringConverter.getInstance()),
    ;


    /**
     * Returned by getSqlType. For registered constants it equals their key in typeBySqlCode,
     * except GUID, which is keyed at -11.
     */
    private final int jdbcType;
    /**
     * Read by getVendorType and while the reverse table is built; constants with equal vendor
     * types (12, 1) collapse to one reverse entry.
     */
    private final int vendorType;
    private final int radix;
    /**
     * Holds Integer.MIN_VALUE for Decimal and Numeric and 0 where the constant gives no digit
     * count; otherwise it is positive, such as 19 for BigInt or 10 for Integer.
     */
    private final int precision;
    /**
     * Letters are not unique, so a letter cannot identify a constant. 'c' is used by Char, Clob,
     * GUID, LongVarChar, NVarChar, VarChar and VarCharIgnoreCase. 'x' is used by Binary, Bit,
     * Blob, LongVarBinary and VarBinary. 'v' is used by every interval type.
     */
    private final char typeChar;
    /**
     * Several constants receive the same factory result; for example, every interval type and
     * every complex kind uses PassThroughConverter.getInstance().
     */
    private final Converter<?> converter;

    /**
     * The third argument is stored as precision and the fourth as radix, even though the fields
     * are assigned in another order. BigInt(25,-5,19,4,...) therefore gets precision 19 and radix
     * 4.
     */
    DataType(int jdbcType, int vendorType, int precision, int radix, char typeChar, Converter<?> converter) {
        this.jdbcType = jdbcType;
        this.vendorType = vendorType;
        this.radix = radix;
        this.precision = precision;
        this.typeChar = typeChar;
        this.converter = converter;
    }

    /**
     * Computed at class load from declaration order: ROW_ORDINAL is 0, SIMPLE_ORDINAL 7,
     * BIG_INT_ORDINAL 12 and VAR_CHAR_IGNORE_CASE_ORDINAL 52. Because the values come from
     * ordinal(), they are not compile-time constants and cannot serve as switch case labels.
     */
    public static final int ROW_ORDINAL                              = Row.ordinal();
    public static final int UDT_ORDINAL                              = UDT.ordinal();
    public static final int VARIANT_ORDINAL                          = Variant.ordinal();
    public static final int TUPLE_ORDINAL                            = Tuple.ordinal();
    /**
     * Holds the same value as the constant it copies: TUPLE_ORDINAL_ALIAS is 3, and
     * MAP_ORDINAL_ALIAS below is 6.
     */
    public static final int TUPLE_ORDINAL_ALIAS                      = TUPLE_ORDINAL;
    public static final int SET_ORDINAL                              = Set.ordinal();
    public static final int LIST_ORDINAL                             = List.ordinal();
    public static final int MAP_ORDINAL                              = Map.ordinal();
    public static final int MAP_ORDINAL_ALIAS                        = MAP_ORDINAL;
    public static final int SIMPLE_ORDINAL                           = Simple.ordinal();
    public static final int POSITION_ORDINAL                         = Position.ordinal();
    public static final int HIERARCHY_ORDINAL                        = Hierarchy.ordinal();
    public static final int JSON_ORDINAL                             = JSON.ordinal();
    public static final int RAW_ORDINAL                              = Raw.ordinal();
    public static final int BIG_INT_ORDINAL                          = BigInt.ordinal();
    public static final int BINARY_ORDINAL                           = Binary.ordinal();
    public static final int BIT_ORDINAL                              = Bit.ordinal();
    public static final int BLOB_ORDINAL                             = Blob.ordinal();
    public static final int BOOLEAN_ORDINAL                          = Boolean.ordinal();
    public static final int CHAR_ORDINAL                             = Char.ordinal();
    public static final int CLOB_ORDINAL                             = Clob.ordinal();
    public static final int DATE_ORDINAL                             = Date.ordinal();
    public static final int DECIMAL_ORDINAL                          = Decimal.ordinal();
    public static final int DOUBLE_ORDINAL                           = Double.ordinal();
    public static final int FLOAT_ORDINAL                            = Float.ordinal();
    public static final int GUID_ORDINAL                             = GUID.ordinal();
    public static final int INTEGER_ORDINAL                          = Integer.ordinal();
    public static final int INTERVAL_DAY_ORDINAL                     = IntervalDay.ordinal();
    public static final int INTERVAL_DAY_TO_HOUR_ORDINAL             = IntervalDayToHour.ordinal();
    public static final int INTERVAL_DAY_TO_MINUTE_ORDINAL           = IntervalDayToMinute.ordinal();
    public static final int INTERVAL_DAY_TO_SECOND_ORDINAL           = IntervalDayToSecond.ordinal();
    public static final int INTERVAL_HOUR_ORDINAL                    = IntervalHour.ordinal();
    public static final int INTERVAL_HOUR_TO_MINUTE_ORDINAL          = IntervalHourToMinute.ordinal();
    public static final int INTERVAL_HOUR_TO_SECOND_ORDINAL          = IntervalHourToSecond.ordinal();
    public static final int INTERVAL_MINUTE_ORDINAL                  = IntervalMinute.ordinal();
    public static final int INTERVAL_MINUTE_TO_SECOND_ORDINAL        = IntervalMinuteToSecond.ordinal();
    public static final int INTERVAL_MONTH_ORDINAL                   = IntervalMonth.ordinal();
    public static final int INTERVAL_SECOND_ORDINAL                  = IntervalSecond.ordinal();
    public static final int INTERVAL_YEAR_ORDINAL                    = IntervalYear.ordinal();
    public static final int INTERVAL_YEAR_TO_MONTH_ORDINAL           = IntervalYearToMonth.ordinal();
    public static final int LONG_VAR_BINARY_ORDINAL                  = LongVarBinary.ordinal();
    public static final int LONG_VAR_CHAR_ORDINAL                    = LongVarChar.ordinal();
    public static final int NULL_ORDINAL                             = Null.ordinal();
    public static final int N_VAR_CHAR_ORDINAL                       = NVarChar.ordinal();
    public static final int NUMERIC_ORDINAL                          = Numeric.ordinal();
    public static final int REAL_ORDINAL                             = Real.ordinal();
    public static final int SMALL_INT_ORDINAL                        = SmallInt.ordinal();
    public static final int TIME_ORDINAL                             = Time.ordinal();
    public static final int TIME_WITH_TIME_ZONE_ORDINAL             = TimeWithTimeZone.ordinal();
    public static final int TIMESTAMP_ORDINAL                        = Timestamp.ordinal();
    public static final int TIMESTAMP_WITH_TIME_ZONE_ORDINAL         = TimestampWithTimeZone.ordinal();
    public static final int TINY_INT_ORDINAL                         = TinyInt.ordinal();
    public static final int VAR_BINARY_ORDINAL                       = VarBinary.ordinal();
    public static final int VAR_CHAR_ORDINAL                         = VarChar.ordinal();
    public static final int VAR_CHAR_IGNORE_CASE_ORDINAL             = VarCharIgnoreCase.ordinal();
    /**
     * These equal 12 and 52. They sit after the constants they copy because a static initializer
     * may read a field by simple name only if that field is declared above it.
     */
    public static final int BIG_INT_ORDINAL_ALIAS                    = BIG_INT_ORDINAL;
    public static final int VAR_CHAR_IGNORE_CASE_ORDINAL_ALIAS       = VAR_CHAR_IGNORE_CASE_ORDINAL;


    /**
     * GUID returns 1 here, yet forSqlType(1) gives Char. Complex kinds return codes such as 17 for
     * UDT or 50 for List, for which forSqlType gives null.
     */
    public int getSqlType() {
        return this.jdbcType;
    }

    /**
     * Examples: BigInt -5, Blob 2004, TimeWithTimeZone 2013; most other scalar constants repeat
     * their jdbcType.
     */
    public int getVendorType() {
        return this.vendorType;
    }

    /**
     * The fourth constructor argument, for example 3 for Integer, 2 for Double and 9 or 10 for the
     * interval types.
     */
    public int getRadix(){
        return this.radix;
    }

    public Converter<?> getConverter() {
        return this.converter;
    }

    // 1 when precision is unbounded, 3 when it is positive, 2 otherwise
    public int getSearchable(){
        // Examples: Decimal and Numeric give 1, Integer (precision 10) gives 3, and VarChar
        // (precision 0) gives 2.
        if (this.precision == java.lang.Integer.MIN_VALUE){
            return 1;
        }else if (this.precision > 0){
            return 3;
        }
        return 2;
    }

    public int getPrecision() {
        return precision;
    }

    public char getTypeChar() {
        return this.typeChar;
    }

    /**
     * True for the seven constants Row through Map (ordinals 0 to 6); a constant inserted before
     * Simple would become complex.
     */
    public boolean isComplex() {
        return ordinal() < DataType.Simple.ordinal();
    }
    public boolean isSimple() {
        return !isComplex();
    }

    /**
     * Forward table from SQL code to constant, filled in the static block below, including the
     * aliases -5 and 9 added late.
     */
    static final HashMap<Integer,DataType> typeBySqlCode = new HashMap();
    /**
     * Reverse table from vendor type to SQL code. It is derived from typeBySqlCode at load and can
     * be extended through registerVendorType.
     */
    static final HashMap<Integer,Integer> codeByVendorType = new HashMap();
    /**
     * Maps a pair of ordinals to the type both operands convert to. Keys are IntRange instances,
     * so lookups rely on IntRange's equals and hashCode.
     */
    static final HashMap<IntRange,DataType> CONVERSION_TARGETS = new HashMap();

    public static DataType forSqlType (int sqlType){
        // Returns null for a code with no entry, for example 17 (UDT's jdbcType) or 50 (List's),
        // since no complex kind is registered.
        return typeBySqlCode.get(sqlType);
    }
    public static int sqlCodeForVendorType(int vendorType){
        // The map value is unboxed to int, so a vendor type with no entry throws
        // NullPointerException rather than returning a default. fromSqlType is the variant that
        // falls back to its argument.
        return codeByVendorType.get(vendorType);
    }
    @Deprecated
    public static void registerVendorType (int vendorType,int sqlCode){
        codeByVendorType.put(vendorType,sqlCode);
    }
    static {
        // Keys are the SQL codes forSqlType accepts; they match each constant's jdbcType except
        // GUID, entered under -11. JSON and Raw get no key of their own.
        typeBySqlCode.put(25,BigInt);
        typeBySqlCode.put(60,Binary);
        typeBySqlCode.put(14,Bit);
        typeBySqlCode.put(30,Blob);
        typeBySqlCode.put(16,Boolean);
        typeBySqlCode.put(1,Char);
        typeBySqlCode.put(40,Clob);
        typeBySqlCode.put(91,Date);
        typeBySqlCode.put(3,Decimal);
        typeBySqlCode.put(8,Double);
        typeBySqlCode.put(6,Float);
        typeBySqlCode.put(-11,GUID);
        typeBySqlCode.put(4,Integer);
        typeBySqlCode.put(103,IntervalDay);
        typeBySqlCode.put(108,IntervalDayToHour);
        typeBySqlCode.put(109,IntervalDayToMinute);
        typeBySqlCode.put(110,IntervalDayToSecond);
        typeBySqlCode.put(104,IntervalHour);
        typeBySqlCode.put(111,IntervalHourToMinute);
        typeBySqlCode.put(112,IntervalHourToSecond);
        typeBySqlCode.put(105,IntervalMinute);
        typeBySqlCode.put(113,IntervalMinuteToSecond);
        typeBySqlCode.put(102,IntervalMonth);
        typeBySqlCode.put(106,IntervalSecond);
        typeBySqlCode.put(101,IntervalYear);
        typeBySqlCode.put(107,IntervalYearToMonth);
        typeBySqlCode.put(-4,LongVarBinary);
        typeBySqlCode.put(-1,LongVarChar);
        typeBySqlCode.put(0,Null);
        typeBySqlCode.put(-9,NVarChar);
        typeBySqlCode.put(2,Numeric);
        typeBySqlCode.put(7,Real);
        typeBySqlCode.put(5,SmallInt);
        typeBySqlCode.put(92,Time);
        typeBySqlCode.put(94,TimeWithTimeZone);
        typeBySqlCode.put(93,Timestamp);
        typeBySqlCode.put(95,TimestampWithTimeZone);
        typeBySqlCode.put(-6,TinyInt);
        typeBySqlCode.put(61,VarBinary);
        typeBySqlCode.put(12,VarChar);
        typeBySqlCode.put(100,VarCharIgnoreCase);

        // reverse lookup: first registered sql code wins for each vendor type
        for (Map.Entry<Integer,DataType> typeEntry : typeBySqlCode.entrySet()){
            // HashMap iterates in its own bucket order, not in the order of the puts above. Where
            // two keys share a vendor type (12 and 100 both give vendor 12; 1 and -11 both give
            // vendor 1), that order decides which key is kept. Most entries map a code to itself,
            // such as vendor 91 to 91; the others include -5 to 25, -2 to 60, 2004 to 30 and 2013
            // to 94.
            if (!codeByVendorType.containsKey(typeEntry.getValue().getVendorType())){
                codeByVendorType.put(typeEntry.getValue().getVendorType(),typeEntry.getKey());
            }
        }
        // extra aliases added after the reverse lookup is built
        typeBySqlCode.put(-5,BigInt);
        // These two aliases are added after the reverse loop, so they never enter
        // codeByVendorType. Vendor -5 stays mapped to 25 and vendor 93 to 93, while forSqlType(-5)
        // returns BigInt and forSqlType(9) returns Timestamp.
        typeBySqlCode.put(9,Timestamp);

        // common type for an ordered pair of ordinals (lower ordinal first)
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Bit.ordinal()),BigInt);
        // commonType builds its key from its arguments in the order given. A call with the higher
        // ordinal first therefore finds these entries only if IntRange compares the two ends
        // regardless of order. Pairs not listed here, such as Blob with Clob, fall back to
        // VarChar.
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Boolean.ordinal()),BigInt);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Integer.ordinal()),BigInt);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),SmallInt.ordinal()),BigInt);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),TinyInt.ordinal()),BigInt);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Boolean.ordinal()),Boolean);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Char.ordinal()),Char);
        // Mixing BigInt with Numeric or with any of Double, Float or Real yields Decimal. For
        // example, BigInt (12) with Double (21) gives Decimal rather than Double.
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Decimal.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Double.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Float.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Numeric.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),Real.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Decimal.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Decimal.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),Double.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),Float.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),Integer.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),Numeric.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),Real.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),SmallInt.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),TinyInt.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),Numeric.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),Numeric.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),Numeric.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Numeric.ordinal(),Real.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Numeric.ordinal(),SmallInt.ordinal()),Decimal);
        CONVERSION_TARGETS.put(new IntRange(Numeric.ordinal(),TinyInt.ordinal()),Decimal);
        // Bit or Boolean paired with a numeric type yields that numeric type; for example, Boolean
        // (16) with Double (21) gives Double. Integer with Float or with Real also widens to
        // Double.
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Double.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Double.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),Float.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),Integer.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),Real.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),SmallInt.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),TinyInt.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),Integer.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),Real.ordinal()),Double);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Float.ordinal()),Float);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Float.ordinal()),Float);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),Real.ordinal()),Float);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),SmallInt.ordinal()),Float);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),TinyInt.ordinal()),Float);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Integer.ordinal()),Integer);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Integer.ordinal()),Integer);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),SmallInt.ordinal()),Integer);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),TinyInt.ordinal()),Integer);
        // Bit, Binary and VarBinary paired with LongVarBinary give LongVarBinary. LongVarBinary
        // paired with non-binary types listed below, such as Boolean, Date or VarChar, resolves to
        // LongVarChar, a type outside the pair.
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),LongVarBinary.ordinal()),LongVarBinary);
        CONVERSION_TARGETS.put(new IntRange(Binary.ordinal(),LongVarBinary.ordinal()),LongVarBinary);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),VarBinary.ordinal()),LongVarBinary);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Binary.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Char.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Char.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(GUID.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(GUID.ordinal(),LongVarChar	.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDay.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDay.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToHour.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToHour.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToMinute.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToMinute.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToSecond.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToSecond.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHour.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHour.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToMinute.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToMinute.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToSecond.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToSecond.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinute.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinute.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinuteToSecond.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinuteToSecond.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMonth.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMonth.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYear.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYear.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYearToMonth.ordinal(),LongVarBinary.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYearToMonth.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),LongVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),NVarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),Numeric.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),Real.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),SmallInt.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),Time.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),TimeWithTimeZone.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),Timestamp.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),TimestampWithTimeZone.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),TinyInt.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),VarChar.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarBinary.ordinal(),VarCharIgnoreCase.ordinal()),LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), NVarChar.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), Numeric.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), Real.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), SmallInt.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), Time.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), TimeWithTimeZone.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), Timestamp.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), TimestampWithTimeZone.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), TinyInt.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), VarBinary.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), VarChar.ordinal()), LongVarChar);
        CONVERSION_TARGETS.put(new IntRange(LongVarChar.ordinal(), VarCharIgnoreCase.ordinal()), LongVarChar);
        // NVarChar wins over the numeric, temporal, interval, GUID and VarBinary partners listed
        // here. Pairs of NVarChar with LongVarBinary or LongVarChar resolve to LongVarChar through
        // the entries above.
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(GUID.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDay.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToHour.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToMinute.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToSecond.ordinal(), NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHour.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToMinute.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToSecond.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinute.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinuteToSecond.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalMonth.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYear.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(IntervalYearToMonth.ordinal(),NVarChar.ordinal()), NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),Numeric.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),Real.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),SmallInt.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),Time.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),TimeWithTimeZone.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),Timestamp.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),TimestampWithTimeZone.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),TinyInt.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(NVarChar.ordinal(),VarBinary.ordinal()),NVarChar);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Numeric.ordinal()),Numeric);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Numeric.ordinal()),Numeric);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),Real.ordinal()),Real);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),Real.ordinal()),Real);
        CONVERSION_TARGETS.put(new IntRange(Real.ordinal(),SmallInt.ordinal()),Real);
        CONVERSION_TARGETS.put(new IntRange(Real.ordinal(),TinyInt.ordinal()),Real);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),SmallInt.ordinal()),SmallInt);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),SmallInt.ordinal()),SmallInt);
        CONVERSION_TARGETS.put(new IntRange(SmallInt.ordinal(),TinyInt.ordinal()),SmallInt);
        // Date widens to the timestamp type it meets and keeps the time-zone variant: Date (19)
        // with TimestampWithTimeZone (48) gives TimestampWithTimeZone. Date with Time has no entry
        // and falls back to VarChar.
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(),Timestamp.ordinal()),Timestamp);
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(),TimestampWithTimeZone.ordinal()),TimestampWithTimeZone);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),TinyInt.ordinal()),TinyInt);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),TinyInt.ordinal()),TinyInt);

        // Within this block, a pair with VarCharIgnoreCase keeps VarCharIgnoreCase. However,
        // VarChar with VarCharIgnoreCase has no entry, so commonType returns VarChar for it
        // through the fallback.
        CONVERSION_TARGETS.put(new IntRange(BigInt.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Binary.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Bit.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Boolean.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Date.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Decimal.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Double.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Float.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(GUID.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Integer.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalDay.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToHour.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToMinute.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalDayToSecond.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalHour.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToMinute.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalHourToSecond.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinute.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalMinuteToSecond.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalMonth.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalYear.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(IntervalYearToMonth.ordinal(),VarCharIgnoreCase.ordinal()),VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Numeric.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Real.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(SmallInt.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Time.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(TimeWithTimeZone.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(Timestamp.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(TimestampWithTimeZone.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(TinyInt.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
        CONVERSION_TARGETS.put(new IntRange(VarBinary.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);


    }




    // Null yields the other type; unknown pairs fall back to VarChar
    public static DataType commonType (DataType type1,DataType type2){
        // The checks run in this order, so commonType(Null, Null) returns Null through the first
        // test and commonType(Integer, Null) returns Integer. Arguments must not be Java null,
        // since the third test calls ordinal() on both.
        if (type2 == Null) return type1;
        if (type1 == Null) return type2;
        // Equal types return themselves without a lookup. The table has no entry pairing a type
        // with itself, so without this test an equal pair such as Blob with Blob would become
        // VarChar.
        if (type1.ordinal() == type2.ordinal()) return type1;
        // Worked cases: BigInt with Double builds key (12, 21) and finds Decimal, and Date with
        // Timestamp builds (19, 47) and finds Timestamp.
        DataType result = CONVERSION_TARGETS.get(new IntRange(type1.ordinal(),type2.ordinal()));
        // Any pair with no entry becomes VarChar, including every pair involving a complex kind
        // and, for example, Blob with Clob.
        return result == null ? VarChar : result;
    }




    /**
     * Path and element type codes. Codes are ordinals of this enum: the complex kinds come first
     * (Row to Map), Simple starts the scalar range. A MetaPath stores these codes per element.
     */
    public static final int COUNT                                    = values().length;
    public static final int TYPE_LOWER_BOUND                         = ROW_ORDINAL;
    public static final int TYPE_UPPER_BOUND                         = COUNT - 1;
    /**
     * LAST_COMPLEX_KIND is 6, one below Simple's 7, which matches the test in isComplex.
     */
    public static final int LAST_COMPLEX_KIND                        = MAP_ORDINAL;
    /**
     * Several names here share a value. TUPLE_TYPE is 3, SET_TYPE 4, LIST_TYPE 5, MAP_TYPE 6 and
     * STRUCT_TYPE 1. VARIANT_TYPE, CONTAINER_CODE and CONTAINER are 2. SCALAR_TYPE,
     * COMPLEX_START_CODE, PRIMITIVE_TYPE_CODE, SCALAR, DEFAULT_TYPE, INDEX_ELEMENT and
     * VARIANT_FIELD are all 7, so they cannot be told apart by value.
     */
    public static final int TUPLE_TYPE                               = TUPLE_ORDINAL;
    public static final int SET_TYPE                                 = SET_ORDINAL;
    public static final int LIST_TYPE                                = LIST_ORDINAL;
    public static final int MAP_TYPE                                 = MAP_ORDINAL;
    public static final int STRUCT_TYPE                              = UDT_ORDINAL;
    public static final int VARIANT_TYPE                             = VARIANT_ORDINAL;
    public static final int SCALAR_TYPE                              = SIMPLE_ORDINAL;
    public static final int WRAPPER_P_TYPE                           = POSITION_ORDINAL;
    public static final int WRAPPER_H_TYPE                           = HIERARCHY_ORDINAL;
    /**
     * NAMED_J_TYPE is 10 and NAMED_X_TYPE 11, the ordinals of JSON and Raw.
     */
    public static final int NAMED_J_TYPE                             = JSON_ORDINAL;
    public static final int NAMED_X_TYPE                             = RAW_ORDINAL;
    public static final int ROW_CODE                                 = ROW_ORDINAL;
    public static final int CONTAINER_CODE                           = VARIANT_ORDINAL;
    public static final int COLLECTION_FLOOR_CODE                    = TUPLE_ORDINAL;
    public static final int SET_CODE                                 = SET_ORDINAL;
    public static final int LIST_CODE                                = LIST_ORDINAL;
    public static final int COMPLEX_START_CODE                       = SIMPLE_ORDINAL;
    public static final int PRIMITIVE_TYPE_CODE                      = SIMPLE_ORDINAL;
    public static final int POSITION_CODE                            = POSITION_ORDINAL;
    public static final int HIERARCHY_CODE                           = HIERARCHY_ORDINAL;
    /**
     * CONTAINER and VARIANT_FIELD copy constants declared above them; moving either above its
     * source would be an illegal forward reference.
     */
    public static final int CONTAINER                                = CONTAINER_CODE;
    public static final int SCALAR                                   = SIMPLE_ORDINAL;
    public static final int DEFAULT_TYPE                             = SIMPLE_ORDINAL;
    public static final int INDEX_ELEMENT                            = SIMPLE_ORDINAL;
    public static final int VARIANT_FIELD                            = PRIMITIVE_TYPE_CODE;
    /**
     * POSITION and LIST_POSITION are both 8, and HIERARCHY is 9.
     */
    public static final int POSITION                                 = POSITION_ORDINAL;
    public static final int LIST_POSITION                            = POSITION_ORDINAL;
    public static final int HIERARCHY                                = HIERARCHY_ORDINAL;
    /**
     * NONE is Null's ordinal, 40, which lies in the scalar range, so isSimple is true for it.
     */
    public static final int NONE                                     = NULL_ORDINAL;

    /** The type letter, as written in MetaPath text ('L', 'M', '*', ...). */
    public char getSymbol() {
        // getSymbol, getCategory and getCode all read typeChar, so changing a constant's letter
        // changes all three at once; List gives 'L' from each.
        return typeChar;
    }

    /** The value category letter: 'c' character, 'x' binary, 'n' exact numeric, and so on. */
    public char getCategory() {
        return typeChar;
    }

    /** Same as getCategory; used where a value's rendering is chosen. */
    public char getCode() {
        return typeChar;
    }

    public Converter<?> getDefaultConverter() {
        // Returns the same field as getConverter.
        return converter;
    }

    /**
     * Maps a JDBC type code (java.sql.Types) to the registered SQL code of its data type. Codes
     * without an entry are returned unchanged.
     */
    public static int fromSqlType(int jdbcType) {
        // Looks up the argument among vendor types: fromSqlType(-5) gives 25 and fromSqlType(2004)
        // gives 30, while 9999 has no entry and comes back as 9999. Unlike sqlCodeForVendorType,
        // it returns normally for a missing key.
        Integer code = codeByVendorType.get(jdbcType);
        return code == null ? jdbcType : code;
    }


    /** The data type of an engine type code; see forSqlType. */
    public static DataType forCode(int engineTypeCode) {
        // Uses the same table and gives the same null result as forSqlType: forCode(9) gives
        // Timestamp, and forCode(-150) gives null since Variant is not registered.
        return forSqlType(engineTypeCode);
    }
}

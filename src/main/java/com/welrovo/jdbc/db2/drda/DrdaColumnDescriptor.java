/*
 * Holds one described column or parameter and turns its DRDA wire form into Java values. It is
 * filled in one of two ways. Either an SQLDA entry sets sqlType, length, ccsid, precision, scale
 * and the names, followed by describe. Or only the FD:OCA type and length are known, and
 * describeFromDrdaType derives the SQL fields and then calls describe itself. describe maps the
 * SQL type and CCSID to a DataType with its precision, scale and display size. decode reads one
 * value of a row at a moving offset, using the static helpers for big- and little-endian integers
 * and for packed and zoned decimals; packDecimal goes the other way.
 */
package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseColumnDescriptor;
import com.welrovo.jdbc.db2.drda.datatypes.DataType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Types;

/**
 * One column (or parameter) as a DRDA server describes it: the SQLDA entry of an SQLDARD
 * (SQLDAGRP: precision, scale, length, SQL type, CCSID and the SQLDOPTGRP names), and the FD:OCA
 * description of its values in the query's QRYDSC (DRDA type and length). Decodes the column's
 * value in a row of QRYDTA.
 */
public class DrdaColumnDescriptor extends BaseColumnDescriptor
{
    // DRDA (FD:OCA) data types; the odd value of each pair is the nullable one
    public static final int DRDA_INTEGER = 0x02, DRDA_SMALL = 0x04, DRDA_1BYTE_INT = 0x06, DRDA_FLOAT16 = 0x08,
            DRDA_FLOAT8 = 0x0A, DRDA_FLOAT4 = 0x0C, DRDA_DECIMAL = 0x0E, DRDA_ZDECIMAL = 0x10,
            DRDA_NUMERIC_CHAR = 0x12, DRDA_RSET_LOC = 0x14, DRDA_INTEGER8 = 0x16, DRDA_LOBLOC = 0x18,
            DRDA_CLOBLOC = 0x1A, DRDA_DBCSCLOBLOC = 0x1C, DRDA_ROWID = 0x1E, DRDA_DATE = 0x20, DRDA_TIME = 0x22,
            DRDA_TIMESTAMP = 0x24, DRDA_FIXBYTE = 0x26, DRDA_VARBYTE = 0x28, DRDA_LONGVARBYTE = 0x2A,
            DRDA_CHAR = 0x30, DRDA_VARCHAR = 0x32, DRDA_LONG = 0x34, DRDA_GRAPHIC = 0x36, DRDA_VARGRAPH = 0x38,
            DRDA_LONGRAPH = 0x3A, DRDA_MIX = 0x3C, DRDA_VARMIX = 0x3E, DRDA_LONGMIX = 0x40, DRDA_LOBBYTES = 0xC8,
            DRDA_LOBCSBCS = 0xCA, DRDA_LOBCDBCS = 0xCC, DRDA_LOBCMIXED = 0xCE, DRDA_BOOLEAN = 0xBE;

    // DB2 SQL types of the SQLDA; the odd value of each pair is the nullable one
    public static final int SQL_DATE = 384, SQL_TIME = 388, SQL_TIMESTAMP = 392, SQL_BLOB = 404, SQL_CLOB = 408,
            SQL_DBCLOB = 412, SQL_VARCHAR = 448, SQL_CHAR = 452, SQL_LONGVARCHAR = 456, SQL_VARGRAPHIC = 464,
            SQL_GRAPHIC = 468, SQL_LONGVARGRAPHIC = 472, SQL_FLOAT = 480, SQL_DECIMAL = 484, SQL_ZONED = 488,
            SQL_BIGINT = 492, SQL_INTEGER = 496, SQL_SMALLINT = 500, SQL_NUMERIC = 504, SQL_ROWID = 904,
            SQL_VARBINARY = 908, SQL_BINARY = 912, SQL_BLOB_LOCATOR = 960, SQL_CLOB_LOCATOR = 964,
            SQL_DBCLOB_LOCATOR = 968, SQL_XML = 988, SQL_DECFLOAT = 996, SQL_BOOLEAN = 2436;

    /** From the SQLDA (precision and scale are BaseColumnDescriptor's). */
    public long length;
    /**
     * A set low bit means nullable. Every switch below strips it with & ~1, so 453 and 452 are
     * both CHAR.
     */
    public int sqlType;
    /**
     * A CCSID of 0 or 65535 makes the character types binary in baseType.
     */
    public int ccsid;
    public boolean nullable = true;
    public String name;
    public String label;
    public String comment;
    public String catalogName;
    public String schemaName;
    public String tableName;
    public String baseColumnName;
    public String baseTableName;
    public String baseSchemaName;
    public boolean updatable;
    public boolean autoIncrement;
    /** Of a parameter: 1 in, 2 in/out, 4 out (SQLXPARMMODE). */
    public int parameterMode;
    public int displaySize;

    /** From the QRYDSC (or the FDODSC of parameters). */
    public int drdaType;
    public int drdaLength;

    /** The type as ResultSetMetaData reports it, with this column's precision and scale. */
    public DataType dataType;
    /**
     * After describe this is the same object as dataType, not a copy.
     */
    public DataType typeInfo;

    /** Makes the data objects of values of this column (DB2ImplConnection.createData). */
    public DrdaDataFactory dataFactory = new DrdaDataFactory();

    /** Sets dataType and typeInfo from the SQL type, CCSID, length, precision and scale. */
    public void describe()
    {
        // The switch-style checks need the type without its nullable bit.
        int type = sqlType & ~1;
        // Scale is kept only for decimal, numeric, zoned and timestamp. An INTEGER described with
        // scale 3 still gets scale 0.
        dataType = new DataType(baseType(), precision(), type == SQL_DECIMAL || type == SQL_NUMERIC
                || type == SQL_ZONED || type == SQL_TIMESTAMP ? scale : 0, nullable);
        dataType.precision = precision();
        typeInfo = dataType;
        // Must come after dataType is set, because displaySize reads dataType.sqlType.
        displaySize = displaySize();
    }

    /** Without an SQLDA: the SQL type, length, precision and scale from the QRYDSC's DRDA type. */
    public void describeFromDrdaType()
    {
        // Nullability comes from the low bit of the DRDA type, and text is given CCSID 1208. The
        // byte types below reset the CCSID to 0, so baseType reports them as binary.
        nullable = (drdaType & 1) == 1;
        ccsid = 1208;
        length = drdaLength;
        int type;
        switch (drdaType & ~1)
        {
            case DRDA_INTEGER:
                type = SQL_INTEGER;
                break;
            case DRDA_SMALL:
            case DRDA_1BYTE_INT:
                type = SQL_SMALLINT;
                break;
            case DRDA_INTEGER8:
                type = SQL_BIGINT;
                break;
            case DRDA_FLOAT8:
            case DRDA_FLOAT4:
                type = SQL_FLOAT;
                break;
            case DRDA_DECIMAL:
            case DRDA_ZDECIMAL:
                type = (drdaType & ~1) == DRDA_DECIMAL ? SQL_DECIMAL : SQL_ZONED;
                // The DRDA length packs precision in the high byte and scale in the low byte:
                // 0x0F02 is precision 15, scale 2. Zoned decimal shares this decoding.
                precision = drdaLength >> 8;
                scale = drdaLength & 0xFF;
                break;
            case DRDA_DATE:
                type = SQL_DATE;
                break;
            case DRDA_TIME:
                type = SQL_TIME;
                break;
            case DRDA_TIMESTAMP:
                type = SQL_TIMESTAMP;
                // Any length beyond 20 gives the fraction digits: 26 gives scale 6, while 20 or
                // less gives 0.
                scale = drdaLength > 20 ? drdaLength - 20 : 0;
                break;
            case DRDA_FIXBYTE:
                type = SQL_CHAR;
                ccsid = 0;
                break;
            case DRDA_VARBYTE:
                type = SQL_VARCHAR;
                ccsid = 0;
                break;
            case DRDA_LONGVARBYTE:
                type = SQL_LONGVARCHAR;
                ccsid = 0;
                break;
            case DRDA_CHAR:
            case DRDA_MIX:
                type = SQL_CHAR;
                break;
            case DRDA_VARCHAR:
            case DRDA_VARMIX:
                type = SQL_VARCHAR;
                break;
            case DRDA_LONG:
            case DRDA_LONGMIX:
                type = SQL_LONGVARCHAR;
                break;
            case DRDA_GRAPHIC:
                type = SQL_GRAPHIC;
                break;
            case DRDA_VARGRAPH:
            case DRDA_LONGRAPH:
                type = SQL_VARGRAPHIC;
                break;
            case DRDA_LOBBYTES:
                type = SQL_BLOB;
                // LOB lengths are not in the descriptor, so the largest int stands in for them.
                length = Integer.MAX_VALUE;
                break;
            case DRDA_LOBCSBCS:
            case DRDA_LOBCDBCS:
            case DRDA_LOBCMIXED:
                type = SQL_CLOB;
                length = Integer.MAX_VALUE;
                break;
            case DRDA_BOOLEAN:
                type = SQL_BOOLEAN;
                break;
            default:
                // DRDA types not listed, such as FLOAT16, ROWID, numeric character and the
                // locators, get type 0, which baseType reports as OTHER.
                type = 0;
                break;
        }
        // Puts the nullable bit back, so sqlType has the same form as one taken from an SQLDA
        // before describe reads it.
        sqlType = type | (nullable ? 1 : 0);
        describe();
    }

    private int precision()
    {
        // The integer, date and time types have fixed precisions. Floats give 7 digits at length 4
        // and 15 otherwise. Any other type reports its length, capped at Integer.MAX_VALUE.
        switch (sqlType & ~1)
        {
            case SQL_DECIMAL:
            case SQL_ZONED:
            case SQL_NUMERIC:
            case SQL_DECFLOAT:
                return precision;
            case SQL_SMALLINT:
                return 5;
            case SQL_INTEGER:
                return 10;
            case SQL_BIGINT:
                return 19;
            case SQL_FLOAT:
                return length == 4 ? 7 : 15;
            case SQL_BOOLEAN:
                return 1;
            case SQL_DATE:
                return 10;
            case SQL_TIME:
                return 8;
            case SQL_TIMESTAMP:
                // A timestamp is 20 plus the fraction digits, or 26 when scale is 0; scale 12
                // gives 32.
                return scale > 0 ? 20 + scale : 26;
            default:
                return (int) Math.min(length, Integer.MAX_VALUE);
        }
    }

    private int displaySize()
    {
        // Keyed on the JDBC type held in dataType, not on the DB2 SQL type.
        switch (dataType.sqlType)
        {
            case Types.SMALLINT:
                return 6;
            case Types.INTEGER:
                return 11;
            case Types.BIGINT:
                return 20;
            case Types.REAL:
                return 13;
            case Types.DOUBLE:
                return 22;
            case Types.DECIMAL:
            case Types.NUMERIC:
                // Two more than the precision: 15 digits display in 17.
                return precision + 2;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // Doubled in long arithmetic, so a length of Integer.MAX_VALUE caps at
                // Integer.MAX_VALUE instead of wrapping negative.
                return (int) Math.min(2L * length, Integer.MAX_VALUE);
            default:
                return dataType.precision;
        }
    }

    private DataType baseType()
    {
        int type = sqlType & ~1;
        // Only the CHAR, VARCHAR and LONGVARCHAR cases use this flag; graphic types ignore the
        // CCSID.
        boolean binary = ccsid == 0 || ccsid == 65535;
        switch (type)
        {
            case SQL_CHAR:
                return binary ? DrdaTypes.BINARY : DrdaTypes.CHAR;
            case SQL_VARCHAR:
                return binary ? DrdaTypes.VARBINARY : DrdaTypes.VARCHAR;
            case SQL_LONGVARCHAR:
                return binary ? DrdaTypes.LONGVARBINARY : DrdaTypes.LONGVARCHAR;
            case SQL_GRAPHIC:
                return DrdaTypes.GRAPHIC;
            case SQL_VARGRAPHIC:
            case SQL_LONGVARGRAPHIC:
                return DrdaTypes.VARGRAPHIC;
            case SQL_SMALLINT:
                return DrdaTypes.SMALLINT;
            case SQL_INTEGER:
                return DrdaTypes.INTEGER;
            case SQL_BIGINT:
                return DrdaTypes.BIGINT;
            case SQL_FLOAT:
                // Length 4 is a single-precision float; anything else is a double.
                return length == 4 ? DrdaTypes.REAL : DrdaTypes.DOUBLE;
            case SQL_DECIMAL:
                return DrdaTypes.DECIMAL;
            case SQL_ZONED:
            case SQL_NUMERIC:
                return DrdaTypes.NUMERIC;
            case SQL_DECFLOAT:
                return DrdaTypes.DECFLOAT;
            case SQL_DATE:
                return DrdaTypes.DATE;
            case SQL_TIME:
                return DrdaTypes.TIME;
            case SQL_TIMESTAMP:
                return DrdaTypes.TIMESTAMP;
            case SQL_BLOB:
            case SQL_BLOB_LOCATOR:
                return DrdaTypes.BLOB;
            case SQL_CLOB:
            case SQL_CLOB_LOCATOR:
                return DrdaTypes.CLOB;
            case SQL_DBCLOB:
            case SQL_DBCLOB_LOCATOR:
                return DrdaTypes.DBCLOB;
            case SQL_BINARY:
                return DrdaTypes.BINARY;
            case SQL_VARBINARY:
                return DrdaTypes.VARBINARY;
            case SQL_ROWID:
                return DrdaTypes.ROWID;
            case SQL_XML:
                return DrdaTypes.XML;
            case SQL_BOOLEAN:
                return DrdaTypes.BOOLEAN;
            default:
                return DrdaTypes.OTHER;
        }
    }

    /**
     * Decodes this column's value from FD:OCA data at pos[0], moving pos[0] past it. A nullable
     * DRDA type starts with a null indicator (negative: null). Integers and floats are big-endian
     * unless littleEndian (type definition QTDSQLX86); character data is in the single-byte,
     * mixed or double-byte encoding; a LOB gives its length here, its data follows in EXTDTA
     * (returned as a Long with the length, -1 when the server streams it).
     */
    public Object decode(byte[] b, int[] pos, boolean littleEndian, Charset sbcs, Charset mixed, Charset dbcs)
    {
        // p walks through the row. pos[0] is written back only when the value has been read, so on
        // return the caller's offset sits just past this column, indicator included.
        int p = pos[0];
        if ((drdaType & 1) == 1)
        {
            // The indicator byte is signed. A negative indicator means null with no data after it,
            // so only the indicator is skipped.
            int indicator = b[p++];
            if (indicator < 0)
            {
                pos[0] = p;
                return null;
            }
        }
        Object value;
        int size;
        switch (drdaType & ~1)
        {
            case DRDA_INTEGER:
                value = (int) readInt(b, p, 4, littleEndian);
                size = 4;
                break;
            case DRDA_SMALL:
                value = (short) readInt(b, p, 2, littleEndian);
                size = 2;
                break;
            case DRDA_1BYTE_INT:
                // A one-byte integer is returned sign-extended as a Short.
                value = (short) b[p];
                size = 1;
                break;
            case DRDA_INTEGER8:
                value = readInt(b, p, 8, littleEndian);
                size = 8;
                break;
            case DRDA_FLOAT8:
                value = Double.longBitsToDouble(readInt(b, p, 8, littleEndian));
                size = 8;
                break;
            case DRDA_FLOAT4:
                value = Float.intBitsToFloat((int) readInt(b, p, 4, littleEndian));
                size = 4;
                break;
            case DRDA_DECIMAL:
            {
                int digits = drdaLength >> 8;
                // A packed value takes digits / 2 + 1 bytes: precision 5 takes 3 bytes, and
                // precision 6 takes 4.
                size = digits / 2 + 1;
                value = unpackDecimal(b, p, size, drdaLength & 0xFF);
                break;
            }
            case DRDA_ZDECIMAL:
            {
                // A zoned decimal uses one byte for each digit.
                size = drdaLength >> 8;
                value = unzoneDecimal(b, p, size, drdaLength & 0xFF);
                break;
            }
            case DRDA_BOOLEAN:
                value = b[p] != 0;
                size = 1;
                break;
            case DRDA_LOBLOC:
            case DRDA_CLOBLOC:
            case DRDA_DBCSCLOBLOC:
            case DRDA_RSET_LOC:
                value = (int) readInt(b, p, 4, littleEndian);
                size = 4;
                break;
            case DRDA_DATE:
            case DRDA_TIME:
            case DRDA_TIMESTAMP:
            case DRDA_NUMERIC_CHAR:
            case DRDA_CHAR:
                size = drdaLength;
                // Date, time, timestamp and numeric character values come back as strings in the
                // single-byte charset, not as date or number objects.
                value = new String(b, p, size, sbcs);
                break;
            case DRDA_MIX:
                size = drdaLength;
                value = new String(b, p, size, mixed);
                break;
            case DRDA_GRAPHIC:
                // For graphic data the DRDA length counts two-byte characters.
                size = drdaLength * 2;
                value = new String(b, p, size, dbcs);
                break;
            case DRDA_FIXBYTE:
                size = drdaLength;
                // The bytes are copied into a new array, separate from the row buffer.
                value = java.util.Arrays.copyOfRange(b, p, p + size);
                break;
            case DRDA_VARBYTE:
            case DRDA_LONGVARBYTE:
            case DRDA_ROWID:
                // Varying data starts with a two-byte length that is read big-endian even when
                // littleEndian is set. A prefix of 00 05 makes size 7.
                size = 2 + (int) readInt(b, p, 2, false);
                value = java.util.Arrays.copyOfRange(b, p + 2, p + size);
                break;
            case DRDA_VARCHAR:
            case DRDA_LONG:
                size = 2 + (int) readInt(b, p, 2, false);
                value = new String(b, p + 2, size - 2, sbcs);
                break;
            case DRDA_VARMIX:
            case DRDA_LONGMIX:
                size = 2 + (int) readInt(b, p, 2, false);
                value = new String(b, p + 2, size - 2, mixed);
                break;
            case DRDA_VARGRAPH:
            case DRDA_LONGRAPH:
                // For graphics the prefix counts characters, so 00 03 makes size 2 + 6 = 8.
                size = 2 + 2 * (int) readInt(b, p, 2, false);
                value = new String(b, p + 2, size - 2, dbcs);
                break;
            case DRDA_LOBBYTES:
            case DRDA_LOBCSBCS:
            case DRDA_LOBCDBCS:
            case DRDA_LOBCMIXED:
            {
                // The low 15 bits give how many length bytes sit in the row. When there are none,
                // the value is -1.
                size = drdaLength & 0x7FFF;
                long lobLength = size == 0 ? -1 : readInt(b, p, size, false);
                // A length field shorter than 8 bytes with its top bit set also yields -1.
                if (size > 0 && size < 8 && (b[p] & 0x80) != 0)
                    lobLength = -1;
                value = lobLength;
                break;
            }
            default:
                // For example, a nullable FLOAT16 (0x09) fails with the message DRDA type 09 is
                // not supported.
                throw new IllegalStateException(String.format("DRDA type %02X is not supported", drdaType));
        }
        // p is already past the indicator, so the new offset covers both the indicator and the
        // data.
        pos[0] = p + size;
        return value;
    }

    /** True when the value is sent after the row, in an EXTDTA object. */
    public boolean isExternalized()
    {
        int type = drdaType & ~1;
        // Ignores the nullable bit and the value, so it gives the same answer for every row of the
        // column.
        return type == DRDA_LOBBYTES || type == DRDA_LOBCSBCS || type == DRDA_LOBCDBCS || type == DRDA_LOBCMIXED;
    }

    static long readInt(byte[] b, int p, int size, boolean littleEndian)
    {
        long value = 0;
        // Little-endian reads from the last byte back to the first.
        if (littleEndian)
            for (int i = size - 1; i >= 0; i--)
                value = (value << 8) | (b[p + i] & 0xFF);
        else
            for (int i = 0; i < size; i++)
                value = (value << 8) | (b[p + i] & 0xFF);
        // Values shorter than 8 bytes are sign-extended by shifting left and then arithmetically
        // right: FF FE with size 2 gives -2.
        int shift = 64 - 8 * size;
        return size >= 8 ? value : (value << shift) >> shift;
    }

    /** Packed decimal: two digits a byte, the last half byte the sign (0xD or 0xB negative). */
    public static BigDecimal unpackDecimal(byte[] b, int p, int size, int scale)
    {
        StringBuilder digits = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++)
        {
            // Each byte gives its high nibble as a digit. The low nibble is also a digit, except
            // in the last byte, where it holds the sign. So size bytes give 2 * size - 1 digits.
            digits.append((char) ('0' + ((b[p + i] >> 4) & 0x0F)));
            if (i < size - 1)
                digits.append((char) ('0' + (b[p + i] & 0x0F)));
        }
        int sign = b[p + size - 1] & 0x0F;
        BigInteger unscaled = new BigInteger(digits.toString());
        if (sign == 0x0D || sign == 0x0B)
            unscaled = unscaled.negate();
        // Bytes 12 34 5D with scale 2 decode to -123.45. Any sign nibble other than D or B counts
        // as positive.
        return new BigDecimal(unscaled, scale);
    }

    /** Zoned decimal: one digit a byte, the sign in the zone of the last byte. */
    public static BigDecimal unzoneDecimal(byte[] b, int p, int size, int scale)
    {
        StringBuilder digits = new StringBuilder(size);
        for (int i = 0; i < size; i++)
            digits.append((char) ('0' + (b[p + i] & 0x0F)));
        // Only the low nibble of each byte is a digit. Bytes F1 F2 D3 with scale 1 decode to
        // -12.3.
        int sign = (b[p + size - 1] >> 4) & 0x0F;
        BigInteger unscaled = new BigInteger(digits.toString());
        if (sign == 0x0D || sign == 0x0B)
            unscaled = unscaled.negate();
        return new BigDecimal(unscaled, scale);
    }

    /** Packed decimal of the value, in precision digits (the DRDA length precision << 8 | scale). */
    public static byte[] packDecimal(BigDecimal value, int precision, int scale) throws java.sql.SQLException
    {
        // Rounds half up to the scale first, so the precision check below counts the digits of the
        // rounded unscaled value. 9.995 at scale 2 becomes 1000, which fails precision 3 with
        // SQLSTATE 22003.
        BigInteger unscaled = value.setScale(scale, java.math.RoundingMode.HALF_UP).unscaledValue();
        String digits = unscaled.abs().toString();
        if (digits.length() > precision)
            throw new java.sql.SQLException("Value " + value + " exceeds decimal precision " + precision, "22003");
        int size = precision / 2 + 1;
        byte[] packed = new byte[size];
        // One nibble is kept for the sign. With an even precision the extra leading nibble is a
        // padding zero.
        int nibbles = size * 2 - 1;
        StringBuilder all = new StringBuilder();
        for (int i = digits.length(); i < nibbles; i++)
            all.append('0');
        all.append(digits);
        for (int i = 0; i < nibbles; i++)
        {
            int digit = all.charAt(i) - '0';
            if (i % 2 == 0)
                packed[i / 2] |= (byte) (digit << 4);
            else
                packed[i / 2] |= (byte) digit;
        }
        // Zero and positive values get sign C, negative values D. For example, 12.345 at precision
        // 5 and scale 2 rounds to 12.35, pads to 01235 and packs as 01 23 5C.
        packed[size - 1] |= (byte) (unscaled.signum() < 0 ? 0x0D : 0x0C);
        return packed;
    }
}

/*
 * Lists the DB2 data types the driver knows as shared DataType instances and looks them up by the
 * driver's type code or by a catalog type name. getTypeCode normalises the name and maps common
 * synonyms before searching the list, and resolveType turns the result into a JDBC type. Codes or
 * names not in the list resolve to OTHER.
 */
package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.drda.datatypes.DataType;

import java.sql.Types;

/**
 * The SQL data types of a DB2 (DRDA) server, by the driver's type code and by name.
 */
public class DrdaTypes
{
    /**
     * Constructor arguments are the name, the driver's type code, the JDBC type reported, the
     * maximum precision, case sensitivity, signedness and the DatabaseMetaData searchability (0
     * none, 1 LIKE only, 2 all but LIKE, 3 all).
     */
    public static final DataType CHAR = new DataType("CHAR", DataType.CHAR, Types.CHAR, 254, true, false, 3);
    public static final DataType VARCHAR = new DataType("VARCHAR", DataType.VARCHAR, Types.VARCHAR, 32672, true, false, 3);
    public static final DataType LONGVARCHAR = new DataType("LONG VARCHAR", DataType.LONGVARCHAR, Types.LONGVARCHAR, 32700, true, false, 1);
    /**
     * GRAPHIC, DECFLOAT, DBCLOB and ROWID share the JDBC type of another entry, so two driver
     * codes can report the same JDBC type.
     */
    public static final DataType GRAPHIC = new DataType("GRAPHIC", DataType.GRAPHIC, Types.CHAR, 127, true, false, 3);
    public static final DataType VARGRAPHIC = new DataType("VARGRAPHIC", 19, Types.VARCHAR, 16336, true, false, 3);
    public static final DataType SMALLINT = new DataType("SMALLINT", DataType.SMALLINT, Types.SMALLINT, 5, false, true, 2);
    public static final DataType INTEGER = new DataType("INTEGER", DataType.INTEGER, Types.INTEGER, 10, false, true, 2);
    public static final DataType BIGINT = new DataType("BIGINT", DataType.BIGINT, Types.BIGINT, 19, false, true, 2);
    public static final DataType REAL = new DataType("REAL", DataType.REAL, Types.REAL, 7, false, true, 2);
    public static final DataType DOUBLE = new DataType("DOUBLE", DataType.DOUBLE, Types.DOUBLE, 15, false, true, 2);
    public static final DataType DECIMAL = new DataType("DECIMAL", DataType.DECIMAL, Types.DECIMAL, 31, false, true, 2);
    public static final DataType NUMERIC = new DataType("NUMERIC", DataType.NUMERIC, Types.NUMERIC, 31, false, true, 2);
    public static final DataType DECFLOAT = new DataType("DECFLOAT", DataType.DECFLOAT, Types.DECIMAL, 34, false, true, 2);
    public static final DataType DATE = new DataType("DATE", DataType.DATE, Types.DATE, 10, false, false, 2);
    public static final DataType TIME = new DataType("TIME", DataType.TIME, Types.TIME, 8, false, false, 2);
    public static final DataType TIMESTAMP = new DataType("TIMESTAMP", DataType.TIMESTAMP, Types.TIMESTAMP, 32, false, false, 2);
    public static final DataType BINARY = new DataType("CHAR () FOR BIT DATA", DataType.BINARY, Types.BINARY, 254, false, false, 3);
    public static final DataType VARBINARY = new DataType("VARCHAR () FOR BIT DATA", DataType.VARBINARY, Types.VARBINARY, 32672, false, false, 3);
    public static final DataType LONGVARBINARY = new DataType("LONG VARCHAR FOR BIT DATA", DataType.LONGVARBINARY, Types.LONGVARBINARY, 32700, false, false, 1);
    /**
     * LOB and XML types are searchable 0 and report Integer.MAX_VALUE as maximum precision, except
     * DBCLOB, which has its own limit.
     */
    public static final DataType BLOB = new DataType("BLOB", DataType.BLOB, Types.BLOB, Integer.MAX_VALUE, false, false, 0);
    public static final DataType CLOB = new DataType("CLOB", DataType.CLOB, Types.CLOB, Integer.MAX_VALUE, true, false, 0);
    public static final DataType DBCLOB = new DataType("DBCLOB", DataType.DBCLOB, Types.CLOB, 1073741823, true, false, 0);
    public static final DataType ROWID = new DataType("ROWID", DataType.ROWID, Types.VARBINARY, 40, false, false, 2);
    public static final DataType XML = new DataType("XML", DataType.XML, Types.SQLXML, Integer.MAX_VALUE, true, false, 0);
    public static final DataType BOOLEAN = new DataType("BOOLEAN", DataType.BOOLEAN, Types.BOOLEAN, 1, false, false, 2);
    /**
     * OTHER is left out of ALL, so it is reached only as the fallback of get and getTypeCode.
     */
    public static final DataType OTHER = new DataType("OTHER", DataType.OTHER, Types.OTHER, 0, false, false, 0);

    /**
     * Lookup order for get and getTypeCode; the first entry whose code or name matches is
     * returned.
     */
    private static final DataType[] ALL = { CHAR, VARCHAR, LONGVARCHAR, GRAPHIC, VARGRAPHIC, SMALLINT, INTEGER,
            BIGINT, REAL, DOUBLE, DECIMAL, NUMERIC, DECFLOAT, DATE, TIME, TIMESTAMP, BINARY, VARBINARY, LONGVARBINARY,
            BLOB, CLOB, DBCLOB, ROWID, XML, BOOLEAN };

    /** The type of the driver's type code; OTHER for a code it does not know. */
    public DataType get(int typeCode)
    {
        // A linear search; the list is short, and the first match wins.
        for (DataType type : ALL)
            if (type.typeCode == typeCode)
                return type;
        return OTHER;
    }

    /**
     * The JDBC type of a type name as the catalog gives it; with hasTimeFormat a TIME column is
     * read as text (the server's time format is not ISO).
     */
    public int resolveType(String typeName, boolean hasTimeFormat)
    {
        DataType type = get(getTypeCode(typeName));
        // For example, "TIME" with hasTimeFormat gives Types.CHAR, so the value is read as text;
        // without it, the result is Types.TIME.
        if (hasTimeFormat && type == TIME)
            return Types.CHAR;
        return type.sqlType;
    }

    /** The driver's type code of a type name as the catalog gives it (CHARACTER, INT, ...). */
    public int getTypeCode(String typeName)
    {
        // The name must not be null; " int " becomes "INT", and the synonyms below resolve before
        // the exact-name search.
        String name = typeName.trim().toUpperCase();
        if (name.equals("CHARACTER"))
            return DataType.CHAR;
        if (name.equals("INT"))
            return DataType.INTEGER;
        if (name.equals("FLOAT") || name.equals("DOUBLE PRECISION"))
            return DataType.DOUBLE;
        if (name.equals("DEC"))
            return DataType.DECIMAL;
        if (name.equals("CHARACTER VARYING") || name.equals("CHAR VARYING"))
            return DataType.VARCHAR;
        // Names other than the synonyms must equal a typeName exactly after upper-casing, or the
        // result is OTHER.
        for (DataType type : ALL)
            if (type.typeName.equals(name))
                return type.typeCode;
        return DataType.OTHER;
    }
}

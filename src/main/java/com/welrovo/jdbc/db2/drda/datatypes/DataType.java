package com.welrovo.jdbc.db2.drda.datatypes;

import com.welrovo.jdbc.db2.base.BaseParameterDescriptor;

import java.sql.Types;

/**
 * One SQL data type of a DRDA server: its name, the driver's type code for it, the JDBC type it
 * is reported as, and what ResultSetMetaData says of it. A column described by the server keeps
 * its own copy, with the precision, scale and nullability the SQLDA gave.
 */
public class DataType
{
    /** The driver's type codes (what DrdaConnection.getDataType and TypeNames.getTypeCode use). */
    public static final int CHAR = 1, VARCHAR = 2, INTEGER = 3, SMALLINT = 4, BIGINT = 5, REAL = 6,
            DOUBLE = 7, DECIMAL = 8, NUMERIC = 9, DATE = 10, TIME = 11, TIMESTAMP = 12, LONGVARCHAR = 13,
            BINARY = 14, VARBINARY = 15, LONGVARBINARY = 16, BOOLEAN = 17, GRAPHIC = 18, BLOB = 30, CLOB = 31,
            DBCLOB = 32, XML = 40, ROWID = 41, DECFLOAT = 42, OTHER = 99;

    public String typeName;
    /**
     * One of the codes above, not a java.sql.Types value; sqlType holds the JDBC type.
     */
    public int typeCode;
    public int sqlType;
    public int maxPrecision;
    public boolean caseSensitive;
    public boolean currency;
    public boolean signed;
    public int searchable;

    /** Of a described column: the SQLDA's precision (or length), scale and nullability. */
    public int precision;
    public int scale;
    public boolean nullable;

    public DataType(String typeName, int typeCode, int sqlType, int maxPrecision, boolean caseSensitive,
            boolean signed, int searchable)
    {
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.sqlType = sqlType;
        this.maxPrecision = maxPrecision;
        this.caseSensitive = caseSensitive;
        this.signed = signed;
        this.searchable = searchable;
    }

    /** A copy for one column, with the column's precision, scale and nullability. */
    public DataType(DataType type, int precision, int scale, boolean nullable)
    {
        // Copies the type's fixed traits. The currency flag is set separately because the base
        // constructor takes no currency argument.
        this(type.typeName, type.typeCode, type.sqlType, type.maxPrecision, type.caseSensitive, type.signed,
                type.searchable);
        this.currency = type.currency;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
    }

    /** The JDBC type of a parameter of this type. */
    public int getSqlType(BaseParameterDescriptor descriptor)
    {
        // The descriptor is not consulted, so every parameter of this type reports the same JDBC
        // type.
        return sqlType;
    }

    /** The length in bytes a parameter of this type takes, from its precision (and scale). */
    public int getLength(BaseParameterDescriptor descriptor)
    {
        // Switches on the JDBC type, not on the driver's type code.
        switch (sqlType)
        {
            case Types.SMALLINT:
            case Types.BOOLEAN:
                return 2;
            case Types.INTEGER:
            case Types.REAL:
                return 4;
            case Types.BIGINT:
            case Types.DOUBLE:
                return 8;
            case Types.DECIMAL:
            case Types.NUMERIC:
                // Half the precision plus one byte: precision 5 gives 3 bytes and precision 6
                // gives 4.
                return descriptor.precision / 2 + 1;
            // Date, time and timestamp take fixed lengths whatever the descriptor's precision.
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 26;
            default:
                // Character, binary and other types use the precision as the length, so a
                // precision of 0 gives length 0.
                return descriptor.precision;
        }
    }
}

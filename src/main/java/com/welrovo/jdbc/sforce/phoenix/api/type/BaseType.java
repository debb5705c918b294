/*
 * Describes one native type of the service on top of the TypeInfo its factory built: SQL type
 * code, names, collation and accessor. The constructor also makes a SqlType template once, from
 * the info's SQL type, precision and scale. The string and numeric tests on the SQL type code
 * drive the derived answers: unsigned attributes and precision radix exist only for numeric types,
 * and getJDBCPrecision picks fixed widths per code. Subclasses may change the nullable, unsigned
 * and auto-increment flags, which start as true, true and false.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;

import java.sql.Types;

/** A native type of the service with its SQL type, value accessor and attributes. */
public abstract class BaseType {
    protected final TypeFactoryBase<?> factory;
    protected final TypeInfo info;
    protected boolean nullable = true;
    protected boolean unsigned = true;
    protected boolean autoIncrement = false;
    private final SqlType template;

    protected BaseType(TypeFactoryBase<?> factory, TypeInfo info) {
        this.factory = factory;
        this.info = info;
        this.template = new SqlType(info.sqlType, info.precision, info.scale);
        // Unsigned starts as true, so numeric types count as unsigned unless a subclass clears the
        // flag; non-numeric types are set to false here.
        boolean numeric = isNumeric();
        if (!numeric) {
            this.unsigned = false;
        }
    }

    public TypeInfo getTypeInfo() {
        return info;
    }

    public int getNativeTypeId() {
        return info.nativeTypeId;
    }

    public String getExternalNativeName() {
        return info.externalName;
    }

    public String getInternalNativeName() {
        return info.internalName;
    }

    public int getSqlType() {
        return info.sqlType;
    }

    public Collation getCollation() {
        return info.collation;
    }

    public ValueAccessor<?, ?, ?> getAccessor() {
        return info.accessor;
    }

    /** The SQL type of columns of this type. */
    public SqlType getTypeTemplate() {
        return template;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public Boolean getUnsignedAttributes() {
        // Answers null, not false, for non-numeric types: a VARCHAR type answers null, while an
        // INTEGER type answers its unsigned flag.
        return isNumeric() ? unsigned : null;
    }

    public boolean isString() {
        switch (info.sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return false;
        }
    }

    public boolean isNumeric() {
        switch (info.sqlType) {
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    public Integer getPrecisionRadix() {
        // Radix 10 for numeric types and null for the rest, matching getUnsignedAttributes.
        return isNumeric() ? 10 : null;
    }

    /** The order of the type among the types of the same SQL type (its native id). */
    public Integer getRank() {
        return info.nativeTypeId;
    }

    /** Length of strings and binaries, digits of numbers, characters of dates and times. */
    public int getJDBCPrecision() {
        switch (info.sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return 1;
            case Types.INTEGER:
                // An INTEGER type with a positive precision reports that precision; precision 0
                // falls back to 10 digits.
                return info.precision > 0 ? (int) info.precision : 10;
            case Types.BIGINT:
                return 19;
            case Types.DOUBLE:
            case Types.FLOAT:
                return 15;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 19;
            default:
                // Other codes use the info's precision clamped to int, so a length above
                // Integer.MAX_VALUE reports Integer.MAX_VALUE.
                return (int) Math.min(Integer.MAX_VALUE, info.precision);
        }
    }

    public Integer getMinScale() {
        return null;
    }

    public Integer getMaxScale() {
        return null;
    }

    /** Bulk CSV text of true and false. */
    public String getTrue() {
        return "true";
    }

    public String getFalse() {
        return "false";
    }

    /** Whether values of this type that fail to convert may be read as null. */
    public boolean isErrorIgnorable() {
        return false;
    }

    @Override
    public String toString() {
        return info.externalName;
    }
}

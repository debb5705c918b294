/*
 * Base for numeric values whose subclasses supply the number as a BigDecimal through decimalValue,
 * from which each value getter here derives its result. The byte, short, int and long getters
 * compare the decimal against the bounds copied from DecimalData and raise error 6104 when it
 * falls outside. getFloat and getDouble raise the same error when the conversion overflows to
 * infinity. precision and scale are fixed at construction and only reported back.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Base class for numeric data values backed by a BigDecimal.
 */
public abstract class NumericData extends ByteArrayData2
{
    /**
     * The 'precision' metadata value of this instance.
     * This is the total number of digits (so '12.34' would have a
     * precision of four).
     */
    final int precision;

    /**
     * The 'scale' metadata value of this instance.
     */
    final int scale;

    /** Bounds of the integer types, for the narrowing getters. */
    static final BigDecimal byteMax = DecimalData.MAX_BYTE;
    static final BigDecimal byteMin = DecimalData.MIN_BYTE;
    static final BigDecimal shortMax = DecimalData.MAX_SHORT;
    static final BigDecimal shortMin = DecimalData.MIN_SHORT;
    static final BigDecimal intMax = DecimalData.MAX_INT;
    static final BigDecimal intMin = DecimalData.MIN_INT;
    static final BigDecimal longMax = DecimalData.MAX_LONG;
    static final BigDecimal longMin = DecimalData.MIN_LONG;

    /** The nearest double; infinite when the value is beyond the double range. */
    static double toDouble(BigDecimal value)
    {
        return value.doubleValue();
    }


    /**
     * precision and scale are stored as given and never checked against the value.
     */
    public NumericData(
            BaseConnection connection, int sqlType, int length, int precision, int scale)
    {
        super(connection, sqlType, length);
        this.precision = precision;
        this.scale = scale;
    }


    // METHODS OF BASEDATA CLASS


    @Override
    public void setNull(int sqlType) throws SQLException
    {
        // Enforce a strict definition of 'setNull'.
        if (this.sqlType != sqlType) {
            String msg =
                "It is a development-time error to specify this type " +
                    "to 'setNull' on this BaseData object.";
            throw new SQLException(msg, "HY000");
        }
        // The instance's sqlType is kept; setNull only marks the value null and drops pending
        // values.
        isNull = true;
        isdataChanged = false;
        pendingValues = null;
    }

    @Override
    public void clearValue()
    {
        isNull = true;
        isdataChanged = false;
        pendingValues = null;
    }


    @Override
    public Object getObject() throws SQLException
    {
        if (isNull) {
            return null;
        }
        // decimalValue is called afresh on each request; no result is cached here.
        return decimalValue();
    }


    @Override
    public BigDecimal getBigDecimalValue() throws SQLException
    {
        // Unlike getBigDecimal there is no isNull check, so the result is whatever decimalValue
        // returns for a null value.
        return decimalValue();
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }
        return decimalValue();
    }


    /**
     * The test goes through doubleValue, so a nonzero value too small for a double, such as
     * 1E-400, rounds to 0.0 and reads as false.
     */
    @Override
    public boolean getBoolean(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return false;
        }
        // Note that only 0.0 is false.  Any other value is true.
        return decimalValue().doubleValue() != 0.0;
    }

    @Override
    public byte getByte(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        BigDecimal value = decimalValue();
        // The range is checked on the full decimal before byteValue drops the fraction, so 12.7
        // returns 12, and values past byteMax or byteMin raise error 6104 instead of wrapping
        // around.
        if (value.compareTo(byteMax) > 0 || value.compareTo(byteMin) < 0) {
            throw exceptions.createSqlException(6104);
        }
        return value.byteValue();
    }

    @Override
    public short getShort(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        BigDecimal value = decimalValue();
        if (value.compareTo(shortMax) > 0 || value.compareTo(shortMin) < 0) {
            throw exceptions.createSqlException(6104);
        }
        return value.shortValue();
    }

    @Override
    public int getInt(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        BigDecimal value = decimalValue();
        if (value.compareTo(intMax) > 0 || value.compareTo(intMin) < 0) {
            throw exceptions.createSqlException(6104);
        }
        return value.intValue();
    }

    @Override
    public long getLong(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        BigDecimal value = decimalValue();
        // Same check as getByte; without it longValue would keep only the low 64 bits.
        if (value.compareTo(longMax) > 0 || value.compareTo(longMin) < 0) {
           throw exceptions.createSqlException(6104);
        }
        return value.longValue();
    }

    @Override
    public float getFloat(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        // floatValue yields infinity beyond the float range, e.g. 1E39, which is reported as error
        // 6104; values too small simply round toward zero.
        float k = decimalValue().floatValue();
        if (k == Float.POSITIVE_INFINITY || k == Float.NEGATIVE_INFINITY) {
            throw exceptions.createSqlException(6104);
        }
        else {
             return k;
        }
    }

    @Override
    public double getDouble(BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return 0;
        }
        double d = toDouble(decimalValue());
        if (d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY) {
            throw exceptions.createSqlException(6104);
        }
        else {
            return d;
        }
    }

    @Override
    public String getString(int streamLimit, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull) {
            return null;
        }
        // BigDecimal.toString may use exponent notation, e.g. 1E+3 prints as "1E+3", and
        // streamLimit does not shorten it.
        BigDecimal value = decimalValue();
        return value.toString();
    }


    // JDBC METHODS


    public int getPrecision()
    {
        return precision;
    }

    public int getScale()
    {
        return scale;
    }


    // REQUIRED NEW ABSTRACT METHOD


    /**
     * Returns the value of this NumericData object as a BigDecimal.
     * @return the BigDecimal value.
     */
    protected abstract BigDecimal decimalValue() throws SQLException;
}

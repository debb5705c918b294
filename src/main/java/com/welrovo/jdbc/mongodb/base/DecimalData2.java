package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.FixedPointNumber;

public class DecimalData2 extends BaseData {

    private static String footprint = "$Revision$";
    private FixedPointNumber decimal;

    public DecimalData2() {
        super();
        columnType = 21;
    }

    /**
     * Method to copy the current content from the passed in BaseData object
     * to this BaseData implementation. If the passed in BaseData is not a
     * DecimalData2, its value is converted with getDecimal.
     *
     * @param old
     * @exception SQLException
     *            thrown if the value of the passed in BaseData cannot
     *            be retrieved.
     */
    @Override
    public void copyFrom(BaseData old) throws SQLException {
        super.copyFrom(old);

        if (isNull == false) {
            if ((old instanceof DecimalData2)) {
                DecimalData2 old_decimal = (DecimalData2) old;
                // Shares the FixedPointNumber instance with the source instead of copying it;
                // copy() is the path that builds a new instance.
                decimal = old_decimal.decimal;
            } else {
                // Converts a value of another BaseData type; connection must already be set,
                // because it supplies the exception factory.
                decimal = old.getDecimal(connection.exceptions);
            }
        }
        columnType = 21;
    }

    /**
     * Loads the value from the first entry of the pending parameter array.
     *
     * @throws SQLException Thrown if there is an error.
     */
    @Override
    protected void applyPendingValue() throws SQLException {
        FixedPointNumber tmp;

        tmp = (FixedPointNumber) pendingValues[0];
        // A null parameter leaves the previous decimal value in place; only isNull changes.
        if (tmp == null)
            isNull = true;
        else {
            isNull = false;
            this.decimal = tmp;
        }
    }

    /**
     * This method sets the BaseData value to a SQL NULL of the type
     * specified by the setType parameter. The setType value is the
     * designated java.sql.Types.XXXX value for this row. This value is
     * stored so that if this BaseData object is asked to retrieve the
     * value of this column, it can return the object of the appropriate
     * class that is expected.
     *
     * @param setType a java.sql.Types.XXX value describing the type the
     *                 user expects when retrieving this parameter.
     * @throws SQLException if the type is not supported by this BaseData object
     */
    @Override
    public void setNull(int setType) throws SQLException {

        // Check that this type is supported by this implementation of BaseData
        if (isSupportedType(setType) == false)
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.",
                    "HY000");

        isNull = true; // the value is now null
        this.columnType = setType;
        this.decimal = null;
        isdataChanged = false;
        pendingValues = null;
    }

    /**
     * This method "unsets" this BaseData object: the value becomes null and
     * any pending parameters are discarded.
     */
    @Override
    public void clear() {
        isNull = true; // the value is now null
        this.decimal = null;
        isdataChanged = false;
        pendingValues = null;
    }

    /**
     * Set this BaseData object to a FixedPointNumber value. If a null object is provided,
     * then the BaseData object should be set to a null value in accordance
     * with the JDBC specification.
     *
     * @param val      a FixedPointNumber value
     */
    @Override
    public void setDecimal(FixedPointNumber val) throws SQLException {
        this.columnType = 21;
        isdataChanged = false;
        pendingValues = null;

        if (val == null) {
            isNull = true; // The value is now null
            this.decimal = null;
        } else {
            this.isNull = false;
            this.decimal = val;
        }
    }

    /**
     * Set this BaseData object to a java.lang.Object value. If a null value is
     * supplied, then the BaseData object should be made null. Otherwise,
     * the value must be a FixedPointNumber.
     *
     * @param val      the FixedPointNumber value, or null
     * @param setType a java.sql.Types.XXX value describing the
     *                 type the user expects to set; the stored type is
     *                 always the decimal type.
     */
    @Override
    public void setObject(int setType, Object val) throws SQLException {
        // Unlike setDecimal, a null value does not clear the decimal field; getObject still
        // returns null because it checks isNull.
        if (val == null) {
            // null values
            isNull = true; // the value is now null
        } else {
            this.decimal = (FixedPointNumber) val;
            isNull = false; // the value is now valid
        }
        // setType is ignored and the stored type is always 21, matching the constructor.
        this.columnType = 21;
        isdataChanged = false;
        pendingValues = null;
    }

    /**
     * The value of this BaseData object should be converted to a returnable
     * Object that is the java Object counterpart of the coded java.sql.Types.XXX
     * type.
     *
     * @returns an Object to be returned to the user
     * @see BaseData#getObject
     */
    @Override
    public Object getObject() throws SQLException {
        if (isNull == true)
            return null;
        else
            return decimal;
    }

    /**
     * Get a Big Decimal from a BaseData object.
     *
     * @returns a big decimal representation of the value, or null.
     * @see BaseData#getBigDecimal
     */
    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return null;
        else {
            BigDecimal bigDecimal = null;;

            try {
                // Build the BigDecimal from the unscaled bytes and the scale.
                BigInteger bigInt = new BigInteger(decimal.toByteArray());
                bigDecimal = new BigDecimal(bigInt, decimal.getScale());
            } catch (Exception e) {
                if (e instanceof SQLException) {
                    throw (SQLException) e;
                } else

                    throw exceptionFactory.createException(6024);
            }
            return bigDecimal;
        }
    }

    /**
     * Get a boolean from a BaseData object
     *
     * @see BaseData#getBoolean
     */
    @Override
    public boolean getBoolean(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return false;
        else {
            // Any nonzero value, including a fraction such as 0.5, reads as true.
            return (decimal.doubleValue() != 0);

        }
    }

    /**
     * Get a byte from a BaseData object
     *
     * @see BaseData#getByte
     */
    @Override
    public byte getByte(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return (byte) 0;
        else {
            // Values beyond the byte range raise 6104 instead of wrapping; the short and int
            // getters check their ranges the same way.
            long value = decimal.longValue();
            if ((value > 0x7f) || (value < -0x80))
                throw exceptionFactory.createException(6104);
            return (byte) value;
        }
    }

    /**
     * Get a short from a BaseData object
     *
     * @see BaseData#getShort
     */
    @Override
    public short getShort(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return (short) 0;
        else {
            long value = decimal.longValue();
            if ((value > 0x7fff) || (value < -0x8000))
                throw exceptionFactory.createException(6104);
            return (short) value;
        }
    }

    /**
     * Get a integer from a BaseData object
     *
     * @see BaseData#getInt
     */
    @Override
    public int getInt(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return 0;
        else {
            long value = decimal.longValue();
            if ((value > Integer.MAX_VALUE) || (value < Integer.MIN_VALUE))
                throw exceptionFactory.createException(6104);
            return (int) value;
        }
    }

    /**
     * Get a long from a BaseData object
     *
     * @see BaseData#getLong
     */
    @Override
    public long getLong(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return (long) 0;
        else {
            return decimal.longValue();
        }
    }

    /**
     * Get a float from a BaseData object
     *
     * @see BaseData#getFloat
     */
    @Override
    public float getFloat(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return (float) 0.0;
        else {
            return (float) decimal.doubleValue();
        }
    }

    /**
     * Get a double from the BaseData object
     *
     * @see BaseData#getDouble
     */
    @Override
    public double getDouble(BaseExceptions exceptionFactory) throws SQLException {
        if (isNull == true)
            return 0.0;
        else {
            return decimal.doubleValue();
        }
    }

    /**
     * Get a string from the BaseData object; the length limit is not applied.
     *
     * @see BaseData#getStringLimited
     */
    @Override
    public String getString(int descriptorIndex, BaseExceptions exceptionFactory)

            throws SQLException {
        // descriptorIndex is not used as a length limit; the full decimal string is returned.
        if (isNull == true)
            return null;
        else {
            return decimal.toString();
        }
    }

    /**
     * Get a FixedPointNumber from this BaseData object. No need to convert, use local one
     *
     * @returns the stored FixedPointNumber
     * @see BaseData#getDecimal
     */

    @Override
    public FixedPointNumber getDecimal(BaseExceptions exceptionFactory) throws SQLException {
        // Returns null when the value is null, even if the field still holds an earlier value.
        if (isNull == true)
            return null;
        return decimal;
    }

    /**
     * Writes the value to the given writer: the null flag, then the
     * unscaled value and the scale.
     */
    @Override
    public void writeTo(DataWriter l) throws SQLException {
        // The null flag comes first, and readFrom must read the same fields in the same order:
        // flag, unscaled long, then int scale.
        l.writeBoolean(isNull);
        if (!isNull) {
            // Only a long unscaled value is written, so a decimal whose unscaled value does not
            // fit in a long cannot be written in full.
            long v = decimal.getUnscaledValue();
            l.writeLong(v);
            l.writeInt(decimal.getScale());
        }
    }

    /**
     * Populates this object with data written by writeTo.
     *
     * @param budReader the reader
     * @throws SQLException
     */
    @Override
    public void readFrom(DataReader budReader) throws SQLException {
        isNull = budReader.readBoolean();
        if (!isNull) {
            long v = budReader.readLong();
            int seriesLength = budReader.readInt();

            // Rebuilt from the unscaled value and scale, the same pair copy() uses.
            decimal = new FixedPointNumber(v, seriesLength);

        } else {
            decimal = null;
        }
        isdataChanged = false;
        pendingValues = null;
    }

    @Override
    public BaseData copy() throws SQLException {
        DecimalData2 newTD = new DecimalData2();
        // The copy keeps only the numeric value; a null source yields a new, unset object with the
        // constructor defaults.
        if (!isNull) {
            newTD.decimal = new FixedPointNumber(this.decimal.getUnscaledValue(), this.decimal.getScale());
            newTD.isNull = false;
        }
        return newTD;

    }

}

/*
 * Holds one nullable double column value and converts it to the other JDBC getter types. A value
 * that will not fit a narrower integer type raises error 6104. A value arrives through the direct
 * setters, through applyPendingValue from the first pending slot, or through readFrom; the setters
 * and readFrom also clear isdataChanged and pendingValues. writeTo and readFrom share one layout:
 * a null flag, then the double only when present. String output depends on the connection's
 * useStandardDoubleFormat flag.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class DoubleBaseData extends BaseData {
		
	private static String footprint = "$Revision$";
		
	protected double value;
	
	/**
	 * Scratch buffer that getString allocates on first use for the custom formatter and then keeps
	 * for reuse.
	 */
	char[] buf = null;	
	
	public DoubleBaseData(BaseConnection connection, int columnType) {
		this.columnType = columnType;
		this.connection = connection;
		
	}

	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		// Another DoubleBaseData hands over its raw field; any other source is converted through
		// its getDouble, using this connection's exceptions.
		if (!isNull) {
			if (other instanceof DoubleBaseData)
				value = ((DoubleBaseData) other).value;
			else
				value = other.getDouble(connection.exceptions);
		}

	}

	@Override
	protected void applyPendingValue() throws SQLException {
		// Only the first pending slot is read. It must be a Double or null, and null marks the
		// column as SQL NULL.
		Double d = (Double) pendingValues[0];

		if (d == null) {
			isNull = true;
		} else {
			isNull = false;
			value = d.doubleValue();
		}

	}

	@Override
	public void setDouble(double x) throws SQLException {
		value = x;
		columnType = 7;
		isNull = false;
		isdataChanged = false;
		// Discards any staged pending value, so the directly set value is the current one.
		pendingValues = null;
	}

	@Override
	public void setObject(final int maxlen, Object x) throws SQLException {
		if (x == null) {
			isNull = true;
		} else {
			value = ((Double) x).doubleValue();
			isNull = false;
		}

		isdataChanged = false;
		pendingValues = null;
	}
	
	@Override
	public void setNull(int sqlType) throws SQLException {
		if (!isValidNullType(sqlType)) {
			throw new SQLException(
					"It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}

		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}

		return new Double(value);
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// Double.toString gives the shortest decimal, so 0.1 becomes 0.1 rather than its exact
			// binary expansion. NaN and the infinities make the constructor throw
			// NumberFormatException, which is reported as 6024.
			return new BigDecimal(Double.toString(value));
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return false;
		}

		// Any nonzero value, NaN included, is true; -0.0 compares equal to 0.0 and so gives false.
		return (value == 0.0) ? false : true;
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return (byte) 0;
		}

		// Values outside -128..127 fail; values inside are truncated toward zero, e.g. -12.7 gives
		// -12. NaN passes the check and converts to 0.
		if ((value > 0x7f) || (value < -0x80)) {
			throw exceptions.createException(6104);
		}

		return (byte) value;
	}

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return (short) 0;
		}

		if ((value > 0x7fff) || (value < -0x8000)) {
			throw exceptions.createException(6104);
		}

		return (short) value;
	}

	@Override
	public double getRawDouble() throws SQLException {
		
		return value;
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}

		// The same truncation applies after the range check, e.g. 3.99 gives 3.
		if ((value > Integer.MAX_VALUE) || (value < Integer.MIN_VALUE)) {
			throw exceptions.createException(6104);
		}

		return (int) value;
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0L;
		}

		if ((value > Long.MAX_VALUE) || (value < Long.MIN_VALUE)) {
			throw exceptions.createException(6104);
		}

		return (long) value;
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0.0f;
		}

		return (float) value;
	}

	
	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0.0;
		}
		
		return value;
	}	

	@Override
	public String getString(final int maxlen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		// Without a connection the format flag cannot be read, so the call fails with 6024.
		if (connection == null) {
			throw exceptions.createException(6024);
		}

		if (connection.useStandardDoubleFormat) {
			return String.valueOf(value);
		} else {
			if (buf == null) {
				buf = new char[32];
			}

			return formatDouble(value, buf);
		}
	}

	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeDouble(value);
		}
	}
	
	@Override
	public void readFrom(DataReader reader)
			throws SQLException {
		
		// Reads in the same order writeTo writes: the null flag, then the double only when not
		// null.
		isNull = reader.readBoolean();
		if (!isNull) {
			value = reader.readDouble();
		}

		isdataChanged = false;
		pendingValues = null;
		
	}
	
	@Override
	public BaseData copy() throws SQLException {
		// The copy is a new RealValue on the same connection, given either the null state or the
		// value through setDouble.
		RealValue copy = new RealValue(connection);
		if (isNull) {
			copy.markNull();
		} else {
			copy.setDouble(value);
		}
		return copy;
		
	}
	

	/**
	 * The value with at most 15 significant digits, the precision of an SQL double, so that float
	 * noise such as 0.30000000000000004 shows as 0.3.
	 */
	private static String formatDouble(double value, char[] buf) {
		// BigDecimal cannot take NaN or an infinity, so these are printed as they are, without the
		// rounding below.
		if (Double.isNaN(value) || Double.isInfinite(value) || value == 0.0) {
			return String.valueOf(value);
		}
		// The exact binary value is rounded to 15 significant digits and turned back into a double
		// for printing, e.g. 1.0/3 prints as 0.333333333333333.
		return String.valueOf(new java.math.BigDecimal(value).round(new java.math.MathContext(15)).doubleValue());
	}
}

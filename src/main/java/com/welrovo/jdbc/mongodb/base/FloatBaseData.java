/*
 * Holds one nullable float column value and converts it to the other JDBC getter types. A value
 * outside the range of byte, short, int or long raises error 6104 from the supplied
 * BaseExceptions. Values arrive through setFloat, setObject, applyPendingValue or readFrom. All of
 * these but applyPendingValue also clear isdataChanged and pendingValues. writeTo and readFrom
 * share one layout: a null flag, then the float only when present.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class FloatBaseData extends BaseData {
		
	private static String footprint = "$Revision$";
		
	protected float value;
	
	public FloatBaseData(BaseConnection connection, int columnType) {
		this.columnType = columnType;
		this.connection = connection;
	}
	
	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		if (!isNull) {
			// Another FloatBaseData hands over its raw field; any other source is converted
			// through its getFloat.
			if (other instanceof FloatBaseData)
				value = ((FloatBaseData) other).value;
			else
				value = other.getFloat(connection.exceptions);
		}
	}	
	
	@Override
	protected void applyPendingValue() throws SQLException {
		// Only the first pending slot is read. It must be a Float or null, and null marks SQL
		// NULL.
		Float f = (Float) pendingValues[0];

		if (f == null) {
			isNull = true;
		} else {
			isNull = false;
			value = f.floatValue();
		}
	}

	@Override
	public void setFloat(float x) throws SQLException {
		value = x;
		isNull = false;
		isdataChanged = false;
		pendingValues = null;
	}
	
	@Override
	public void setObject(final int maxlen, Object x) throws SQLException {
		if (x == null) {
			isNull = true;
		} else {
			// x must be a Float; any other type fails the cast with ClassCastException.
			value = ((Float) x).floatValue();
			isNull = false;
		}

		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void setNull(int sqlType) throws SQLException {
		if (!isValidNullType(sqlType)) {
			// Types that isValidNullType rejects fail with SQLState HY000 and leave the state
			// unchanged.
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

		return new Float(value);
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// Float.toString gives the shortest decimal, so 0.1f becomes 0.1 rather than its exact
			// binary expansion. NaN or an infinity makes the constructor throw, which is reported
			// as 6024.
			return new BigDecimal(Float.toString(value));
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

		return (value == 0.0f) ? false : true;
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return (byte) 0;
		}

		// Values outside -128..127 fail with 6104; values inside are truncated toward zero, e.g.
		// 5.9f gives 5.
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
	public float getRawFloat() throws SQLException {
		
		return value;
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}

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

		return value;
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0.0;
		}

		// Widening is exact, but it shows the float's binary error, e.g. 0.1f becomes
		// 0.10000000149011612.
		return (double) value;
	}

	
	@Override
	public String getString(final int maxlen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}

		// String.valueOf gives the shortest decimal that reads back as the same float, e.g. 0.1f
		// prints as 0.1.
		return String.valueOf(value);
	}

	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeFloat(value);
		}
	}
	
	@Override
	public void readFrom(DataReader reader) throws SQLException {

		// Mirrors writeTo: the null flag first, then the float only when not null.
		isNull = reader.readBoolean();
		if (!isNull) {
			value = reader.readFloat();
		}
		isdataChanged = false;
		pendingValues = null;
			
	}

	@Override
	public BaseData copy() throws SQLException {
		// The copy is a new FloatValue on the same connection, given the null state through
		// markNull or the value through setFloat.
		FloatValue copy = new FloatValue(connection);
		if (isNull) {
			copy.markNull();
		} else {
			copy.setFloat(value);
		}
		
		return copy;
	}

}

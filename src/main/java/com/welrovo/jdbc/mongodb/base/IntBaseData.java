/*
 * Holds one nullable int column value and converts it to the other JDBC getter types. Only byte
 * and short can overflow, and they raise error 6104; the wider types take the value unchanged.
 * Values arrive through setInt, setObject, applyPendingValue or readFrom. getString takes small
 * values from the shared NumberStrings tables and formats all others. writeTo and readFrom share
 * one layout: a null flag, then the int only when present.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class IntBaseData extends BaseData{
    		
	private static String footprint = "$Revision$";
		
	protected int value;
		
	protected IntBaseData(BaseConnection connection, int columnType) {
		this.columnType = columnType;
		this.connection = connection;
	}
	
	
	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		if (!isNull) {
			// Another IntBaseData hands over its raw field; any other source is converted through
			// its getInt.
			if (other instanceof IntBaseData)
				value = ((IntBaseData) other).value;
			else
				value = other.getInt(connection.exceptions);
		}
	}
	
	
	@Override
	protected void applyPendingValue() throws SQLException {
		// Only the first pending slot is read. It must be an Integer or null, and null marks SQL
		// NULL.
		Integer d = (Integer) pendingValues[0];
		if (d == null) {
			isNull = true;
		} else {
			isNull = false;
			value = d.intValue();
		}
	}

	
	@Override
	public void setInt(final int x) throws SQLException {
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
			// x must be an Integer; any other type fails the cast with ClassCastException.
			value = ((Integer) x).intValue();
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

		return new Integer(value);
	}

	
	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
		throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			// Every int converts to double exactly, so the BigDecimal holds the same whole number
			// with scale 0, e.g. 42 gives 42.
			return new BigDecimal((double) value);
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

		return (value == 0) ? false : true;
	}

	
	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return (byte) 0;
		}

		// Only -128..127 fit, e.g. 200 fails with 6104.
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

		// Only -32768..32767 fit, e.g. 40000 fails with 6104.
		if ((value > 0x7fff) || (value < -0x8000)) {
			throw exceptions.createException(6104);
		}

		return (short) value;
	}

	
	@Override
	public int getRawInt() throws SQLException {
		
		return value;
	}

	
	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}

		return value;
	}

	
	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0L;
		}

		return (long) value;
	}

	
	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0.0f;
		}

		// Above 2^24 the float may round, e.g. 16777217 becomes 16777216.0.
		return (float) value;
	}

	
	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0.0;
		}

		return (double) value;
	}


	
	@Override
	public String getString(final int maxlen, BaseExceptions exceptions)
	throws SQLException {
		if (isNull) {
			return null;
		}
		
		// small values come from a precomputed string table
		if (value >= 0 && value <= 7000) {
			return NumberStrings.nonNegativeStrings[value];
		}
		
		// Negative values down to -1000 index the second table by magnitude, e.g. -5 reads
		// negativeStrings[5].
		if (value < 0 && value >= -1000) {
			return NumberStrings.negativeStrings[-value];
		}
				
		try {
			String result = String.valueOf(value);

			
			// Truncation keeps the leading characters, e.g. 123456 with maxlen 3 gives 123.
			if (maxlen != -1 && result.length() > maxlen) {
				result = result.substring(0, maxlen);
			}
			
			return result;
		} catch (Exception e) {
			
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw exceptions.createException(6024);
			}
		}
	}
	

	
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeInt(value);
		}
	}

	
	@Override
	public void readFrom(DataReader reader)
	throws SQLException {
		// Mirrors writeTo: the null flag first, then the int only when not null.
		isNull = reader.readBoolean();
		if (!isNull) {
			value = reader.readInt();
		}
		
		isdataChanged = false;
		pendingValues = null;
	}


	@Override
	public BaseData copy() throws SQLException {
		// The copy is a new IntegerValue on the same connection, given the null state through
		// markNull or the value through setInt.
		IntegerValue copy = new IntegerValue(connection);
		if (isNull) {
			copy.markNull();
		} else {
			copy.setInt(value);
		}
		return copy;
	}

	
}

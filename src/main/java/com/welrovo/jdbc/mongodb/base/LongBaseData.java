/*
 * Holds one nullable long column value and converts it to the other JDBC getter types. byte, short
 * and int raise error 6104 when the value does not fit; float and double take it with possible
 * rounding. Values arrive through setLong, setObject, applyPendingValue or readFrom. All of these
 * but applyPendingValue also clear isdataChanged and pendingValues. writeTo and readFrom share one
 * layout: a null flag, then the long only when present.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public abstract class LongBaseData extends BaseData {
		
	private static String footprint = "$Revision$";
		
	protected long value;
	
	public LongBaseData(BaseConnection connection, int columnType) {
		this.columnType = columnType;
		this.connection = connection;
	}
	
	@Override
	public void copyFrom(BaseData other) throws SQLException {
		super.copyFrom(other);
		if (!isNull) {
			// Another LongBaseData hands over its raw field; any other source is converted through
			// its getLong.
			if (other instanceof LongBaseData)
				value = ((LongBaseData) other).value;
			else
				value = other.getLong(connection.exceptions);
		}
	}	
	
	@Override
	protected void applyPendingValue() throws SQLException {
		// Only the first pending slot is read. It must be a Long or null, and null marks SQL NULL.
		Long d = (Long) pendingValues[0];

		if (d == null) {
			isNull = true;
		} else {
			isNull = false;
			value = d.longValue();
		}

	}
	@Override
	public void setLong(long x) throws SQLException {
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
			// x must be a Long; any other type fails the cast with ClassCastException.
			value = ((Long) x).longValue();
			isNull = false;
		}

		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void setNull(final int sqlType) throws SQLException {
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

		return new Long(value);
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		
		// big-endian two's complement bytes of the value
		byte[] data = new byte[8];

		data[0] = (byte) (value >>> 56);
		data[1] = (byte) (value >>> 48);
		data[2] = (byte) (value >>> 40);
		data[3] = (byte) (value >>> 32);
		data[4] = (byte) (value >>> 24);
		data[5] = (byte) (value >>> 16);
		data[6] = (byte) (value >>> 8);
		data[7] = (byte) (value);
			
		// BigInteger reads the array as signed big-endian, so 256 gives bytes 0,0,0,0,0,0,1,0 and
		// -1 gives eight 0xFF bytes. Both come back as exactly the same number with scale 0.
		return new BigDecimal(new BigInteger(data));
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return false;
		}

		return (value == 0L) ? false : true;
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return (byte) 0;
		}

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
	public long getRawLong() throws SQLException {

		return value;
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}

		// Only values in int range pass, e.g. 3000000000 fails with 6104.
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

		return value;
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

		// Above 2^53 the double may round, e.g. 9007199254740993 becomes 9007199254740992.
		return (double) value;
	}
	
	@Override
	public String getString(final int maxlen, BaseExceptions exceptions) throws SQLException {
		String result;
		if (isNull) {
			return null;
		}
		
		// small values come from a precomputed string table
		if (value >= 0 && value <= 7000) {
			// The cast to int cannot overflow, because the range is checked just above; the same
			// holds for the negative branch.
			result = NumberStrings.nonNegativeStrings[(int) value];
		} else {			    
            if (value < 0 && value >= -1000) {
                result = NumberStrings.negativeStrings[(int) -value];
            } else {
                result = Long.toString(value);
            }
		}
			
		// Truncation applies on every path here, e.g. -123456789 with maxlen 4 gives -123.
		if (maxlen != -1 && result.length() > maxlen) {
			result = result.substring(0, maxlen);
		}
			
		return result;
	}


	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeLong(value);
		}
	}

	@Override
	public void readFrom(DataReader reader) throws SQLException {

		// Mirrors writeTo: the null flag first, then the long only when not null.
		isNull = reader.readBoolean();
		if (!isNull) {
			value = reader.readLong();
				}

		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public BaseData copy() throws SQLException {
		// The copy is a new SmallIntValue on the same connection, given the null state through
		// markNull or the value through setLong.
		SmallIntValue copy = new SmallIntValue(connection);
		if (isNull) {
			copy.markNull();
		} else {
			copy.setLong(value);
		}
		return copy;
	}

}

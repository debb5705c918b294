/*
 * Holds a SMALLINT value as a primitive short with a separate isNull flag and converts it for the
 * other getter types. The setters, readFrom and applyPendingValue update shortValue and isNull.
 * The setters and readFrom also clear isdataChanged and pendingValues, so a value that is set or
 * read directly replaces any pending one. The checked getters return 0, false or null when isNull
 * is set. writeTo and readFrom carry a null flag followed by the short, which is present for
 * non-null values only, so their order must match.
 */
package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Base class for data objects representing SQL SMALLINT values.
 */
public abstract class ShortBaseData extends BaseData {
	
	/** Revision marker. */
	private static String footprint = "$Revision$";
	
	/** Short value this object holds. */
	protected short shortValue;
	
	/**
	 * Constructs a data object for use as a SMALLINT value.
	 * 
	 * @param connection this data object's connection instance.
	 */
	public ShortBaseData(BaseConnection connection, int type) {
		columnType = type;
		this.connection = connection;
	}
	
	@Override
	public void copyFrom(BaseData source) throws SQLException {
		super.copyFrom(source);
		if (isNull) {
			return;
		}
		// Another ShortBaseData hands over its field directly; any other source is converted
		// through its getShort.
		if (source instanceof ShortBaseData) {
			shortValue = ((ShortBaseData) source).shortValue;
		} else {
			shortValue = source.getShort(connection.exceptions);
		}
	}
	
	@Override
	public BaseData toBinaryData() throws SQLException {
		// The binary copy is cleared for a null value and otherwise given the short.
		BinaryTypeData data = new BinaryTypeData(connection);
		if (isNull) {
			data.clearValue();
		} else {
			data.setShort(shortValue);
		}
		return data;
	}
	
	@Override
	protected void applyPendingValue() throws SQLException {
		// Element 0 of the isdataChanged values is expected to be a Short; null binds SQL NULL.
		Short shob = (Short) pendingValues[0];
		if (shob == null) {
			isNull = true;
		} else {
			isNull = false;
			shortValue = shob.shortValue();
		}
	}
	
	// ----------------------------- Data setters -------------------------------

	@Override
	public void setShort(short value) throws SQLException {
		shortValue = value;
		isNull = false;
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void setObject(int targetSqlType, Object x) throws SQLException {
		if (x == null) {
			isNull = true;
		} else {
			// x must be a Short; any other type fails the cast with ClassCastException.
			shortValue = ((Short) x).shortValue();
			isNull = false;
		}
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void setNull(int targetSqlType) throws SQLException {
		// Types this object does not support are rejected with SQLState HY000 before any state
		// changes.
		if (!this.isSupportedType(targetSqlType)) {
			throw new SQLException(
			"It is a development-time error to specify this type " +
			"to 'setNull' on this BaseData object.", "HY000");
		}
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

    // ------------------------------ Data getters -----------------------------------
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		return new Short(shortValue);
	}
	
	@Override
	public BigDecimal getBigDecimal(BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			// A short converts to double exactly, so the BigDecimal holds the exact value.
			return new BigDecimal((double) shortValue);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions base) throws SQLException {
		if (isNull) {
			return false;
		}
		return (shortValue != 0);
	}

	@Override
	public byte getByte(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		// Only values in -128..127 fit: 100 becomes byte 100, while 200 throws exception 6104.
		if (shortValue <= Byte.MAX_VALUE && shortValue >= Byte.MIN_VALUE) {
			return (byte) shortValue; 
		}
		throw base.createException(6104);
	}

	@Override
	public short getShort(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		return shortValue;
	}
	
	@Override
	public short getRawShort() throws SQLException {
		// The raw getters skip the isNull check and return whatever shortValue holds.
		return shortValue;
	}
	
	@Override
	public int getRawInt() throws SQLException {
		return shortValue;
	}

	@Override
	public int getInt(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0;
		}
		return shortValue;
	}

	@Override
	public long getLong(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0L;
		}
		return shortValue;
	}

	@Override
	public float getFloat(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0f;
		}
		return shortValue;
	}

	@Override
	public double getDouble(BaseExceptions base) throws SQLException {
		if (isNull) {
			return 0d;
		}
		return shortValue;
	}
	
	@Override
	public String getString(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		// Values from -1000 to 7000 come from precomputed tables, so -5 reads negativeStrings[5].
		// Other values are formatted with String.valueOf and cut to length, so 9000 with length 2
		// gives 90.
		if (shortValue >= 0 && shortValue <= 7000) {
			return NumberStrings.nonNegativeStrings[shortValue];
		} else if (shortValue < 0 && shortValue >= -1000) {
			return NumberStrings.negativeStrings[-(shortValue)];
		}
		try {
			String str = String.valueOf(shortValue);
			if (length != -1 && str.length() > length) {
				str = str.substring(0, length);
			}
			return str;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	// ---------------------- Internal implementation methods -------------------
	
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeShort(shortValue);
		}
	}
	
	@Override
	public void readFrom(DataReader reader) throws SQLException {
		isNull = reader.readBoolean();
		if (!isNull) {
			// The short is read only when the flag says non-null, matching writeTo.
			shortValue = reader.readShort(); 
		}
		isdataChanged = false;
		pendingValues = null;
	}
}

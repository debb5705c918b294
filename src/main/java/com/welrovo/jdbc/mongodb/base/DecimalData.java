package com.welrovo.jdbc.mongodb.base;

import java.math.BigDecimal;
import java.sql.SQLException;

public class DecimalData extends BaseData {
	/** Bounds of the integer types, for the narrowing getters. */
	static final BigDecimal MAX_BYTE = BigDecimal.valueOf(Byte.MAX_VALUE);
	static final BigDecimal MIN_BYTE = BigDecimal.valueOf(Byte.MIN_VALUE);
	static final BigDecimal MAX_SHORT = BigDecimal.valueOf(Short.MAX_VALUE);
	static final BigDecimal MIN_SHORT = BigDecimal.valueOf(Short.MIN_VALUE);
	static final BigDecimal MAX_INT = BigDecimal.valueOf(Integer.MAX_VALUE);
	static final BigDecimal MIN_INT = BigDecimal.valueOf(Integer.MIN_VALUE);
	static final BigDecimal MAX_LONG = BigDecimal.valueOf(Long.MAX_VALUE);
	static final BigDecimal MIN_LONG = BigDecimal.valueOf(Long.MIN_VALUE);

	private static String footprint = "$Revision$";

	protected BigDecimal value;

	/**
	 * This creates an instance of this class.
	 */
	public DecimalData() {
		// This type code identifies this object as holding a decimal value. Every setter except
		// setNull puts it back, so a null set through setNull keeps the caller's type.
		this.columnType = 8;
	}

	/**
	 * Assign this object from the specified <code>BaseData</code>
	 * instance. Set the null, binding and current value indicators from the
	 * arguments data.
	 * 
	 * @param data
	 *            The data to populate this object from.
	 * @throws SQLException
	 */
	@Override
	public void copyFrom(BaseData data) throws SQLException {
		super.copyFrom(data);

		// A null source keeps the previous value reference, which the getters ignore while isNull
		// is set. Callers should check isNull first.
		if (!isNull) {
			if (data instanceof DecimalData)
				this.value = ((DecimalData) data).value;
			else
				this.value = data.getBigDecimal(connection.exceptions);
		}

		// The superclass assign can copy the source's type, so the decimal type is put back after
		// it.
		this.columnType = 8;
	}

	/**
	 * Set this field from the specified input parameter.
	 * 
	 * @throws SQLException
	 */
	@Override
	protected void applyPendingValue() throws SQLException {
		
		// The cast fails with a ClassCastException if the bound parameter is not a BigDecimal. A
		// null parameter only sets the flag and keeps the old value.
		BigDecimal parameterValue = (BigDecimal) this.pendingValues[0];

		if (parameterValue == null)
			this.isNull = true;
		else {
			this.isNull = false;
			this.value = parameterValue;
		}
	}

	/**
	 * Set the value of this field as a BigDecimal.
	 * 
	 * @param value
	 *            The BigDecimal value.
	 * 
	 * @throws SQLException
	 */
	@Override
	public void setBigDecimal(BigDecimal value) throws SQLException {

		if (value == null) {
			this.value = null;
			this.isNull = true;
		} else {
			this.value = value;
			this.isNull = false;
		}

		this.columnType = 8;

		// A direct set overrides any parameter still waiting to be applied. Clearing the pending
		// values here stops setFromParameter from later overwriting this value.
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Set the value of this object.
	 * 
	 * @param type
	 *            The SQL type number for the object.
	 * @param objectValue
	 *            The object's value to set into this object.
	 * @throws SQLException
	 */
	@Override
	public void setObject(int type, Object objectValue) throws SQLException {

		if (objectValue == null)
			isNull = true;
		else {
			value = (BigDecimal) objectValue;
			isNull = false;
		}

		this.columnType = 8;

		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Set the value of this object to null.
	 * 
	 * @param type
	 *            The SQL type number for the object.
	 * @throws SQLException
	 */
	@Override
	public void setNull(int type) throws SQLException {
		if (!isSupportedType(type))
			throw new SQLException(
					"It is a development-time error to specify this type "
							+ "to 'setNull' on this BaseData object.",
					"HY000");

		this.isNull = true;
		this.columnType = type;

		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Clear the value of this data and make it null. Does nothing to the type.
	 */
	@Override
	public void clearValue() {
		this.isNull = true;
		this.value = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Get the value of this object. Return a null for null.
	 * 
	 * @return This object as an Object.
	 * @throws SQLException
	 */
	@Override
	public Object getObject() throws SQLException {
		if (this.isNull)
			return null;

		return value;
	}

	/**
	 * Return the current value as a BigDecimal, or null.
	 * 
	 * @throws SQLException
	 */
	@Override
	public BigDecimal getBigDecimal() throws SQLException {
		// A null field returns null, even if an earlier value reference is still held.
		if (this.isNull)
			return null;

		return value;
	}

	/**
	 * Get this field as a BigDecimal instance, or null. Return a null for the
	 * null field.
	 * 
	 * @param exceptions
	 *            The connection's error message source.
	 * @return This object as a BigDecimal, or null.
	 * @throws SQLException
	 */
	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull)
			return null;

		return value;
	}

	/**
	 * Get the current value as a boolean.
	 * 
	 * @throws SQLException
	 */
	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return false;

		// The test goes through double, so a value whose magnitude underflows to 0.0 as a double
		// reads as false.
		return value.doubleValue() != 0.0;
	}

	/**
	 * Get the current value as a byte.
	 * 
	 * @throws SQLException
	 */
	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		// The range is checked before narrowing because byteValue() silently wraps. For example,
		// 300 would otherwise come back as 44. The same pattern guards short, int and long below.
		if (this.value.compareTo(MAX_BYTE) > 0
				|| this.value.compareTo(MIN_BYTE) < 0)
			throw exceptions.createException(// Value out of range.
					6104);

		return value.byteValue();
	}

	/**
	 * Get the current value as a short.
	 * 
	 * @throws SQLException
	 */
	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		if (this.value
				.compareTo(MAX_SHORT) > 0
				|| this.value
						.compareTo(MIN_SHORT) < 0)
			throw exceptions.createException(// Value out of range.
					6104);

		return value.shortValue();
	}

	/**
	 * Get the current value as an int.
	 * 
	 * @throws SQLException
	 */
	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		if (this.value
				.compareTo(DecimalData.MAX_INT) > 0
				|| this.value
						.compareTo(DecimalData.MIN_INT) < 0)
			throw exceptions.createException(// Value out of range.
					6104);

		return value.intValue();
	}

	/**
	 * Get the current value as a long.
	 * 
	 * @throws SQLException
	 */
	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		if (this.value
				.compareTo(DecimalData.MAX_LONG) > 0
				|| this.value
						.compareTo(DecimalData.MIN_LONG) < 0)
			throw exceptions.createException(// Value out of range.
					6104);

		return value.longValue();
	}

	/**
	 * Get the current value as a float. Throws an exception if the value is
	 * outside the bounds of float.
	 * 
	 * @throws SQLException
	 */
	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return (float) 0;

		// Convert the value.
		//
		float result = value.floatValue();

		// Test for within bounds.
		//
		if (result == Float.POSITIVE_INFINITY
				|| result == Float.NEGATIVE_INFINITY)
			throw exceptions.createException(// Value out of range.
			6104);

		return result;
	}

	/**
	 * Get the current value as a double.
	 * 
	 * @throws SQLException
	 */
	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0.0;

		// Convert the value.
		//
		double result = value.doubleValue();

		// Test for within bounds.
		//
		if (result == Double.POSITIVE_INFINITY
				|| result == Double.NEGATIVE_INFINITY)
			throw exceptions.createException(// Value out of range.
			6104);

		return result;
	}

	/**
	 * Get the value of field as a string.
	 * 
	 * @param len
	 *            The length of the field as a string, or -1 for maxLength.
	 * @param exceptions
	 *            This connections error message provider.
	 * @return This object as a String.
	 * @throws SQLException
	 */
	@Override
	public String getString(int len, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull)
			return null;

		// The len argument is ignored, so the text is never truncated here.
		return value.toString();
	}

	/**
	 * Read in the field data from the reader.
	 * 
	 * @param reader
	 *            The data reading interface.
	 */
	@Override
	public void readFrom(DataReader reader) throws SQLException {
		String stringValue = reader.readString();

		if (stringValue == null)
			clearValue();
		else
			setBigDecimal(new BigDecimal(stringValue.trim()));
	}

	/**
	 * Write out the field data to the output stream.
	 * 
	 * @param writer
	 *            The data writing interface.
	 */
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		if (this.isNull)
			writer.writeInt(-1);
		else
			writer.writeString(value.toString());
	}
}

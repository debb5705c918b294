package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * The parameter values of one execution of a prepared statement: one ParameterSlot for each
 * parameter marker, numbered from 1, with the type of the column each parameter is bound to
 * where that is known (shared by the rows of a batch).
 */
public class RowBuffer {
	private static String footprint = "$Revision$";

	public ParameterSlot[] slots;
	/** Column type of each parameter (0-based), shared by the rows of a batch; may be null. */
	public ColumnTypeInfo[] sharedInfo;
	/** True when a slot's type changed since the statement was last sent. */
	public boolean modified;
	/** Connection the slot values belong to. */
	public BaseConnection rowData;
	protected BaseExceptions exceptions;

	public RowBuffer(int count, BaseExceptions exceptions, BaseConnection connection) {
		this.slots = new ParameterSlot[count];
		this.exceptions = exceptions;
		this.rowData = connection;
		this.modified = true;
	}

	/** A copy of the values of another buffer. */
	public RowBuffer(RowBuffer src, BaseExceptions exceptions, BaseConnection connection) throws SQLException {
		this(src.slots.length, exceptions, connection);
		copyFrom(src, exceptions, connection);
	}

	/** Replaces this buffer's values with copies of src's. */
	public void copyFrom(RowBuffer src, BaseExceptions exceptions, BaseConnection connection) throws SQLException {
		if (slots.length != src.slots.length) {
			slots = new ParameterSlot[src.slots.length];
		}
		for (int i = 0; i < slots.length; i++) {
			ParameterSlot s = src.slots[i];
			slots[i] = s == null ? null : new ParameterSlot(s, connection);
		}
		this.sharedInfo = src.sharedInfo;
		this.modified = src.modified;
		this.exceptions = exceptions;
		this.rowData = connection;
	}

	public int getSlotCount() {
		return slots.length;
	}

	/** Same as getSlotCount. */
	public int size() {
		return slots.length;
	}

	private int position(int index, int row) throws SQLException {
		int pos = (row - 1) * slots.length + index - 1;
		if (index < 1 || index > slots.length || pos < 0 || pos >= slots.length) {
			throw exceptions.createMessage(6010, "07009");
		}
		return pos;
	}

	/** The slot of a parameter (1-based), made empty on first use. */
	public ParameterSlot slotAt(int index) throws SQLException {
		int pos = position(index, 1);
		if (slots[pos] == null) {
			slots[pos] = new ParameterSlot(rowData);
		}
		return slots[pos];
	}

	/** The slot of a parameter (1-based) in a row (1-based), or null when never set. */
	public ParameterSlot getSlot(int index, int row) throws SQLException {
		return slots[position(index, row)];
	}

	public void setSlot(int index, int row, ParameterSlot slot) throws SQLException {
		slots[position(index, row)] = slot;
	}

	public BaseData getValue(int index, int row) throws SQLException {
		ParameterSlot s = getSlot(index, row);
		return s == null ? null : s.getValue();
	}

	public void setValue(int index, int row, BaseData value) throws SQLException {
		int pos = position(index, row);
		if (slots[pos] == null) {
			slots[pos] = new ParameterSlot(rowData);
		}
		slots[pos].setValue(value);
	}

	/** True when every parameter has been given a value. */
	public boolean isComplete() {
		for (ParameterSlot s : slots) {
			if (s == null || !s.isModified()) {
				return false;
			}
		}
		return true;
	}

	/** Forgets all values. */
	public void clearValues() {
		for (ParameterSlot s : slots) {
			if (s != null) {
				s.reset();
			}
		}
		modified = true;
	}

	public boolean hasColumnInfo() {
		return sharedInfo != null;
	}

	public ColumnTypeInfo columnInfoAt(int index) {
		return (sharedInfo == null || index < 0 || index >= sharedInfo.length) ? null : sharedInfo[index];
	}

	public void setColumnInfo(int index, ColumnTypeInfo info) {
		if (sharedInfo == null || sharedInfo.length < slots.length) {
			ColumnTypeInfo[] grown = new ColumnTypeInfo[Math.max(slots.length, index + 1)];
			if (sharedInfo != null) {
				System.arraycopy(sharedInfo, 0, grown, 0, sharedInfo.length);
			}
			sharedInfo = grown;
		}
		if (index >= 0 && index < sharedInfo.length) {
			sharedInfo[index] = info;
		}
	}

	/**
	 * Metadata of a parameter (0-based): the bound column's type where known, else the type of
	 * the value set.
	 */
	public ParamDescriptor getDescriptor(int index) throws SQLException {
		ColumnTypeInfo info = columnInfoAt(index);
		if (info != null) {
			return info;
		}
		ParamDescriptor d = new ParamDescriptor();
		d.mode = java.sql.ParameterMetaData.parameterModeIn;
		d.nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
		ParameterSlot s = (index >= 0 && index < slots.length) ? slots[index] : null;
		if (s != null && s.sqlType != ParameterSlot.UNLIMITED_LENGTH) {
			d.setSqlType(s.sqlType);
			if (s.scale >= 0) {
				d.scale = s.scale;
			}
		} else {
			d.setSqlType(java.sql.Types.VARCHAR);
		}
		return d;
	}
}

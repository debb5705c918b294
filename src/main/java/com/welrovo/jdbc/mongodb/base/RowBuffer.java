package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * The parameter values of one execution of a prepared statement: one ParameterSlot for each
 * parameter marker, numbered from 1, with the type of the column each parameter is bound to
 * where that is known (shared by the rows of a batch).
 */
public class RowBuffer {
	private static String footprint = "$Revision$";

	/** Input values, by parameter number - 1. */
	public ParameterSlot[] slots;
	/** Output registrations (mode 2), by parameter number - 1. */
	protected ParameterSlot[] outSlots;
	/** Parameters bound or registered by name, for each mode. */
	protected final java.util.Map<String, ParameterSlot> namedIn = new java.util.LinkedHashMap<String, ParameterSlot>();
	/**
	 * Linked maps keep names in the order they were first bound or registered.
	 */
	protected final java.util.Map<String, ParameterSlot> namedOut = new java.util.LinkedHashMap<String, ParameterSlot>();
	/** True when a value changed its type since the statement was last sent. */
	public boolean typesChanged;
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
		// Reallocated only when the sizes differ. Output slots, named parameters and typesChanged
		// are not copied.
		if (slots.length != src.slots.length) {
			slots = new ParameterSlot[src.slots.length];
		}
		for (int i = 0; i < slots.length; i++) {
			ParameterSlot s = src.slots[i];
			// Each non-null slot gets a new ParameterSlot built from src's for the given
			// connection; empty slots stay null.
			slots[i] = s == null ? null : new ParameterSlot(s, connection);
		}
		// The column type array is shared, not copied: setColumnInfo on one buffer changes the
		// other unless the array has to grow.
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

	/** Mode of a parameter: 1 input, 2 output. */
	public static final int MODE_IN = 1;
	public static final int MODE_OUT = 2;

	private int position(int index, int mode) throws SQLException {
		// Index is 1-based: 0, a value above the marker count, or a mode other than 1 or 2 raises
		// error 6010 with SQLSTATE 07009.
		if (index < 1 || index > slots.length || (mode != MODE_IN && mode != MODE_OUT)) {
			throw exceptions.createMessage(6010, "07009");
		}
		return index - 1;
	}

	private ParameterSlot[] slotsOf(int mode) {
		if (mode == MODE_OUT) {
			// Made on first output use, sized to the marker count at that time.
			if (outSlots == null) {
				outSlots = new ParameterSlot[slots.length];
			}
			return outSlots;
		}
		return slots;
	}

	/** The slot of a parameter (1-based), made empty on first use. */
	public ParameterSlot slotAt(int index) throws SQLException {
		// Always input mode; output slots are reached through getSlot.
		int pos = position(index, 1);
		if (slots[pos] == null) {
			slots[pos] = new ParameterSlot(rowData);
		}
		return slots[pos];
	}

	/** The slot of a parameter (1-based) of a mode, or null when never set. */
	public ParameterSlot getSlot(int index, int mode) throws SQLException {
		// slotsOf runs before the index check, so MODE_OUT allocates the output array even when
		// the index is then rejected.
		return slotsOf(mode)[position(index, mode)];
	}

	public void setSlot(int index, int mode, ParameterSlot slot) throws SQLException {
		slotsOf(mode)[position(index, mode)] = slot;
	}

	/** Same as getSlot. */
	public ParameterSlot find(int index, int mode) throws SQLException {
		return getSlot(index, mode);
	}

	/** Registers a slot of a mode (output parameters use MODE_OUT). */
	public void register(int index, int mode, ParameterSlot slot) throws SQLException {
		setSlot(index, mode, slot);
		// Unlike setSlot, registering marks the types as changed.
		typesChanged = true;
	}

	/** The input slot of a parameter (1-based), made empty on first use. */
	public ParameterSlot getParameter(int index) throws SQLException {
		return slotAt(index);
	}

	public BaseData getValue(int index, int mode) throws SQLException {
		ParameterSlot s = getSlot(index, mode);
		return s == null ? null : s.getValue();
	}

	public void setValue(int index, int mode, BaseData value) throws SQLException {
		ParameterSlot[] arr = slotsOf(mode);
		int pos = position(index, mode);
		if (arr[pos] == null) {
			arr[pos] = new ParameterSlot(rowData);
		}
		arr[pos].setValue(value);
	}

	/** The input slot of a named parameter, made empty on first use. */
	public ParameterSlot getNamed(String name) {
		ParameterSlot s = namedIn.get(name);
		if (s == null) {
			s = new ParameterSlot(rowData);
			s.name = name;
			namedIn.put(name, s);
		}
		return s;
	}

	/** The slot of a named parameter of a mode, or null. */
	public ParameterSlot findNamed(String name, int mode) {
		// Unlike getNamed, this never creates a slot.
		return (mode == MODE_OUT ? namedOut : namedIn).get(name);
	}

	public void registerNamed(String name, int mode, ParameterSlot slot) {
		// Replaces any earlier slot of that name and mode.
		slot.name = name;
		(mode == MODE_OUT ? namedOut : namedIn).put(name, slot);
		typesChanged = true;
	}

	/** True when an output parameter is registered. */
	public boolean hasOutParameters() {
		if (!namedOut.isEmpty()) {
			return true;
		}
		if (outSlots != null) {
			for (ParameterSlot s : outSlots) {
				if (s != null) {
					return true;
				}
			}
		}
		return false;
	}

	/** Forgets the values; with all, the output registrations too. */
	public void reset(boolean all) {
		clearValues();
		// Named input slots are dropped, while numbered ones are kept and reset.
		namedIn.clear();
		if (all) {
			// typesChanged is left as it is.
			outSlots = null;
			namedOut.clear();
		}
	}

	/** True when every parameter has been given a value. */
	public boolean isComplete() {
		for (ParameterSlot s : slots) {
			// A slot made by slotAt but never set counts as missing; a buffer with no markers is
			// complete.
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
		// Set even when no slot held a value.
		modified = true;
	}

	public boolean hasColumnInfo() {
		return sharedInfo != null;
	}

	public ColumnTypeInfo columnInfoAt(int index) {
		return (sharedInfo == null || index < 0 || index >= sharedInfo.length) ? null : sharedInfo[index];
	}

	public void setColumnInfo(int index, ColumnTypeInfo info) {
		// Grows only when shorter than slots.length. With 3 slots and no array, index 5 gives
		// length 6; a later index 7 is then dropped.
		if (sharedInfo == null || sharedInfo.length < slots.length) {
			ColumnTypeInfo[] grown = new ColumnTypeInfo[Math.max(slots.length, index + 1)];
			if (sharedInfo != null) {
				System.arraycopy(sharedInfo, 0, grown, 0, sharedInfo.length);
			}
			sharedInfo = grown;
		}
		// Negative indexes and indexes past an array that did not grow are ignored.
		if (index >= 0 && index < sharedInfo.length) {
			sharedInfo[index] = info;
		}
	}

	/**
	 * Metadata of a parameter (0-based): the bound column's type where known, else the type of
	 * the value set.
	 */
	public ParamDescriptor getDescriptor(int index) throws SQLException {
		// This index is 0-based, unlike the one of slotAt and getSlot.
		ColumnTypeInfo info = columnInfoAt(index);
		if (info != null) {
			return info;
		}
		ParamDescriptor d = new ParamDescriptor();
		d.mode = java.sql.ParameterMetaData.parameterModeIn;
		d.nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
		ParameterSlot s = (index >= 0 && index < slots.length) ? slots[index] : null;
		// A sqlType equal to UNLIMITED_LENGTH counts as unset; such slots and parameters never set
		// are reported as VARCHAR.
		if (s != null && s.sqlType != ParameterSlot.UNLIMITED_LENGTH) {
			d.setSqlType(s.sqlType);
			// A negative scale leaves the descriptor's default.
			if (s.scale >= 0) {
				d.scale = s.scale;
			}
		} else {
			d.setSqlType(java.sql.Types.VARCHAR);
		}
		return d;
	}
}

/*
 * Holds one document's fields in the name-keyed map inherited from ContainerField, plus new, dirty
 * and locked bit flags. setAt, setAtChecked and removeAt walk a MetaEntry path one level per call,
 * starting at startAt. They create or convert intermediate containers on the way down and write or
 * drop the batch cell at the last entry. updateNode rebuilds a path against the stored data and
 * returns null when the incoming cell equals what is stored, so unchanged cells produce no new
 * element. toString and writeTo emit the fields in the map's iteration order.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import java.sql.Types;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath.MetaEntry;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimestampHandler;

public class Row extends ContainerField {
	public Row() {
		super(null);
	}

	@Override
	public DataType getValueType() {
		return DataType.Row;
	}

	/**
	 * Bit set: 1 is new, 2 is dirty, 4 is locked; each setter touches only its own bit, so
	 * setNew(true) then setDirty(true) leaves 3, and setNew(false) then leaves 2.
	 */
	private int flags = 0;

	public void setNew(boolean set) {
		flags = set ? flags | 1 : flags & ~1;
	}
	
	public boolean isNew() {
		return (flags & 1) != 0;
	}
	
	public void setDirty(boolean set) {
		flags = set ? flags | 2 : flags & ~2;
	}
	
	public boolean isDirty() {
		return (flags & 2) != 0;
	}

	public void setLocked(boolean set) {
		flags = set ? flags | 4 : flags & ~4;
	}
	
	public boolean isLocked() {
		return (flags & 4) != 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_name).append(":Row:{");
		boolean first = true;
		for (DataElement f : fields.values()) {
			if (first) {
				first = false;
			} else {
				sb.append(',');
			}
			// Null map values print as the word null rather than being dereferenced.
			sb.append((f == null) ? "null" : f.toString());
		}
		sb.append('}');

		return sb.toString();
	}

	@Override
	public void writeTo(ByteStringBuilder bb) {
		// Layout is the tag byte 'R', the field count, then for each field its name length, its
		// name characters and its own encoding, so a reader can restore each key before the value.
		bb.appendByte((byte) 'R');
		bb.appendInt(fields.size());
		for (DataElement f : fields.values()) {
			bb.appendInt(f._name.length());
			bb.appendChars(f._name);
			f.writeTo(bb);
		}
	}

	@Override
	public boolean setAt(MetaEntry[] path, int startAt, BulkBatch batch, int row, int col) {
		int jd = startAt;

		MetaEntry me = path[jd];
		DataElement field = null;
		boolean updated = true;

		// path[startAt] names this level's field; when it is the last entry, the batch cell at
		// [row][col] becomes a leaf that replaces any field stored under the same name.
		jd++;
		if (jd == path.length) {
			field = createFieldFor(batch.values[row][col], batch.columns[col]);
			setChild(field);
		} else {
			field = getChild(me.name);
			if (field == null) {
				field = ElementFactory.instance.createField(me);
				addChild(field);
			}else if(field.getValueType()==DataType.UDT&&me.type==DataType.Map) {
				field=((UdtElement) field).asMap();
				setChild(field);
			}
			updated = field.setAt(path, jd, batch, row, col);
		}

		return updated;
	}

	@Override
	public boolean setAtChecked(MetaEntry[] path, int startAt, BulkBatch batch, int row, int col) {
		int jd = startAt;

		MetaEntry me = path[jd];
		DataElement field = null;
		boolean updated = true;

		jd++;
		if (jd == path.length) {
			field = createFieldFor(batch.values[row][col], batch.columns[col]);
			setChild(field);
		} else {
			field = getChild(me.name);
			if (field == null) {
				field = ElementFactory.instance.createField(me);
				addChild(field);
			}else if(field.getValueType()==DataType.UDT&&me.type==DataType.Map) {
				field=((UdtElement) field).asMap();
				setChild(field);
			}
			updated = field.setAtChecked(path, jd, batch, row, col);
		}

		return updated;
	}

	/**
	 * Returns the element to store for path[startAt..] or null when nothing changed; node is the
	 * stored element at this level and orig is the element the rebuilt branch starts from.
	 */
	public DataElement updateNode(DataElement node, DataElement orig, MetaEntry[] path, int startAt, BulkBatch batch,
			int row, int col) {
		DataElement field = null;
		Object value = null;

		MetaEntry me = path[startAt];
		int nextAt = startAt + 1;

		if (nextAt == path.length) {
			value = batch.values[row][col];
			// Nothing stored and nothing incoming means no change.
			if (value == null && node == null) {
				return null;
			}
			if (node instanceof DataHolder) {
				DataHolder vf = (DataHolder) node;
				Object oldValue = vf.getData();
				if (value == null && oldValue == null) {
					return null;
				}
				if (value != null && oldValue != null) {
					// Same class compares directly; different classes compare by type: for
					// non-date columns by text, so a stored Integer 5 and an incoming String "5"
					// count as equal.
					if (oldValue.getClass().equals(value.getClass())) {
						if (StringUtils.areEqual(oldValue, value)) {
							return null;
						}
					} else {
						DataType valueType = batch.columns[col].getPxSqlType2();
						if (valueType == DataType.Date || valueType == DataType.Time || valueType == DataType.Timestamp
								|| valueType == DataType.TimeWithTimeZone || valueType == DataType.TimestampWithTimeZone) {
							// Both sides are parsed with the column's formatting, so a stored
							// string and an already parsed date or time value can compare equal.
							oldValue = parseStringValue(batch.columns[col], oldValue);
							value = parseStringValue(batch.columns[col], value);
							if (StringUtils.areEqual(oldValue, value)) {
								return null;
							}
						} else {
							if (StringUtils.equalsText(oldValue.toString(), value.toString())) {
								return null;
							}
						}
					}
				}

			}
			field = createFieldFor(value, batch.columns[col]);
		} else {
			boolean isExistingArray = false;
			// An original whose non-empty name differs from this entry's name is discarded and a
			// fresh container is built from the entry instead.
			if (orig == null || (!StringUtils.isEmpty(orig.getName()) && !orig.getName().equals(me.name))) {
				field = ElementFactory.instance.createField(me);
				orig = null;
			} else {
				field = orig;
				orig = findChild(orig, path, batch, row, nextAt);
			}
			if (node != null) {
				isExistingArray = (node.getValueType() == DataType.List);
				// With no original but an existing list, the stored list itself is reused and its
				// item at this path becomes the original for the level below.
				if (orig == null && isExistingArray) {
					field = (ListElement) node;
				}

				node = findChild(node, path, batch, row, nextAt);
				if (orig == null && isExistingArray) {
					orig = node;
				}
			}
			DataElement child = updateNode(node, orig, path, nextAt, batch, row, col);
			// A null child means the leaf was unchanged, so the whole branch reports no change.
			if (child == null) {
				return null;
			}

			switch (field.getValueType()) {
			case List: {
				ListElement array = (ListElement) field;
				Integer index = null;
				// The item index comes from the row's last key column when that is a system
				// column, else from the path; null appends at the end, e.g. index 3 for a
				// three-item list.
				if (batch.keyColumns[batch.keyColumns.length - 1].isSystemColumn()) {
					index = (Integer) batch.values[row][batch.keyColumns.length - 1];
				} else {
					index = array.resolveIndex(nextAt, path);
				}
				if (index == null) {
					index = array.items.size();
				}

				int at = array.insertAt(child, index);
				// The position actually used is written back into the row's last key slot so later
				// steps see it.
				batch.values[row][batch.keyColumns.length - 1] = at;

				break;
			}
			case Map:
				MapElement map = (MapElement) field;
				// A map child is keyed by the next path entry's name.
				map.put(path[nextAt].name, child);
				break;
			case UDT:
				UdtElement udt = (UdtElement) field;
				udt.putField(child);
				break;
			}

		}

		return field;
	}

	/**
	 * Only String values are parsed, per the column's date, time or timestamp type; other values,
	 * other types and parse failures return the value unchanged.
	 */
	private Object parseStringValue(ColumnMetadata cpi, Object value) {
		if (value instanceof String) {
			String formatText = ((BaseColumn) cpi.getColumnDef()).getFormatting();

			DataElement f = null;
			try {
				switch (cpi.getPxSqlType2()) {
				case Date:
					f = ElementFactory.instance.createField(null, DataType.Date, TimestampHandler
							.parseTimestamp(value.toString(), Types.DATE, formatText, false));
					break;
				case Time:
				// Time with time zone is parsed into a plain Time value.
				case TimeWithTimeZone:
					f = ElementFactory.instance.createField(null, DataType.Time,
							TimeConverter.parseTimeText(value.toString(), formatText, false));
					break;
				case Timestamp:
				case TimestampWithTimeZone:
					f = ElementFactory.instance.createField(null, DataType.Timestamp, TimestampHandler
							.parseTimestamp(value.toString(), Types.TIMESTAMP, formatText, false));
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			if (f != null) {
				value = ((DataHolder<?>) f).getData();
			}
		}
		return value;
	}

	/**
	 * The leaf takes the column definition's name unless that name is artificial, then the
	 * column's own name; raw-data columns become binary fields, jsonified columns JSON fields from
	 * the string, others typed by getPxSqlType2.
	 */
	private DataElement createFieldFor(Object value, ColumnMetadata col) {
		DataElement field;
		String fieldName = col.getColumnDef().getName();
		if (MetaElement.isArtificialName(fieldName)) {
			fieldName = col.getName();
		}
		if (col.isRawData()) {
			field = ElementFactory.instance.createField(fieldName, (BinaryValue) value);
		} else {
			if (col.isJsonified()) {
				field = ElementFactory.instance.createJsonField(fieldName, (String) value);
			} else {
				field = ElementFactory.instance.createField(fieldName, col.getPxSqlType2(), value);
			}
		}
		return field;
	}

	/**
	 * Finds node's child at path[index]: maps and UDTs by name, lists by the same index rule as
	 * updateNode, where an index equal to the list size yields null; other node types yield null.
	 */
	private DataElement findChild(DataElement node, MetaEntry[] path, BulkBatch batch, int row, int index) {
		DataElement child = null;
		switch (node.getValueType()) {
		case Map:
			child = ((MapElement) node).get(path[index].name);
			break;
		case List: {
			ListElement array = (ListElement) node;
			Integer itemIndex = null;
			if (batch.keyColumns[batch.keyColumns.length - 1].isSystemColumn()) {
				itemIndex = (Integer) batch.values[row][batch.keyColumns.length - 1];
			} else {
				itemIndex = array.resolveIndex(index, path);
			}
			if (itemIndex == null) {
				itemIndex = array.items.size();
			}
			array.insertAt(array, itemIndex);
			if (array.size() == itemIndex) {
				child = null;
			} else {
				child = array.getAt(itemIndex);
			}
			break;
		}
		case UDT:
			child = ((UdtElement) node).getChild(path[index].name);
			break;
		}
		return child;
	}

	@Override
	public boolean removeAt(MetaEntry[] path, int startAt, BulkBatch batch, int row) {
		int jd = startAt;

		MetaEntry me = path[jd];
		DataElement field;
		boolean removed = false;

		field = getChild(me.name);

		jd++;
		if (jd != path.length) {
			if (field != null) {
				if(field.getValueType()==DataType.UDT&&me.type==DataType.Map) {
					field=((UdtElement) field).asMap();
					setChild(field);
				}
				removed = field.removeAt(path, jd, batch, row);
				if (field.getValueType() == DataType.List) {
					ListElement array = (ListElement) field;
					if (array.items.isEmpty()) {
						array.items.remove(field);
					}
				}
			}
		} else if (field != null) {
			if (me.type == DataType.Map) {
				removed = ((MapElement) field).remove(batch.values[row][jd]);
			} else {
				removed = (fields.remove(field._name) != null);
			}
		}

		return removed;
	}

	/*
	 * Field access under the names the readers use; a field is keyed by its name.
	 */

	public DataElement getChild(String name) {
		return getField(name);
	}

	public DataElement getMember(String name) {
		return getField(name);
	}

	public void setChild(DataElement element) {
		put(element);
	}

	public void addChild(DataElement element) {
		put(element);
	}

	public void addElement(DataElement element) {
		put(element);
	}

	public void addMember(DataElement element) {
		put(element);
	}

	/** A row is the Row data type. */
	@Override
	public DataType getDataType() {
		return getValueType();
	}
}

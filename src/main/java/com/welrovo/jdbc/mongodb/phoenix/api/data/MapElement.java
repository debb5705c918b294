/*
 * Holds keyed child elements in insertion order and builds, renames or deletes them from bulk
 * rows. A row's key for this map is the cell in its last key column. bindRecord creates or reuses
 * the child under that key and hands deeper levels to the child's strict binder. bindRecordStrict
 * also compares that key with the stored old key in bulkBatch.keys, so a changed key moves its
 * entry. removeField follows the same key down the path, and the text and binary output walk the
 * entries in insertion order.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapElement extends DataElement implements Iterable<Map.Entry<Object, DataElement>> {
	public static final String KEY_LABEL = "KEY";
	public static final String VALUE_LABEL = "VALUE";
	public static final int KEY_INDEX = 0;
	public static final int VALUE_INDEX = 1;
	/**
	 * The insertion order is kept, so printing, writing and getEntry positions agree. Putting an
	 * existing key again keeps its original position.
	 */
	protected Map<Object, DataElement> entries = new LinkedHashMap<Object, DataElement>();
	/**
	 * Filled on the first getEntry call from the entries present at that time.
	 */
	Map.Entry<Object, DataElement>[] entryArray;

	public MapElement(String name) {
		super(name);
	}

	/**
	 * The index is a position in insertion order; an index outside 0 to size - 1 throws from the
	 * array access.
	 */
	public Map.Entry<Object, DataElement> getEntry(int index) {
		if (entryArray == null) {
			int i = 0;
			entryArray = new Map.Entry[entries.size()];
			for (Map.Entry<Object, DataElement> e : entries.entrySet())
				entryArray[i++] = e;
		}
		
		return entryArray[index];
	}
	
	@Override
	public DataType getDataType() {
		return DataType.Map;
	}

	public void put(Object key, DataElement field) {
		entries.put(key, field);
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public Iterator<Map.Entry<Object, DataElement>> iterator() {
		return entries.entrySet().iterator();
	}

	@Override
	public StringBuilder appendTo(StringBuilder builder, boolean withName) {
		if (withName)
			appendName(builder);

		builder.append('{');
		boolean first = true;
		for (Map.Entry<Object, DataElement> i : entries.entrySet()) {
			if (!first)
				builder.append(',');
			first = false;

			// Keys are written through their toString. Values are written without their own names,
			// and a null value is written as null.
			TextUtils
				.appendQuoted(builder, i.getKey().toString());
			builder.append(':');
			if (i.getValue() == null)
				builder.append("null");
			else
				i.getValue().appendTo(builder, false);
		}

		builder.append('}');

		return builder;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_name).append(":Map:[");
		boolean first = true;
		for (Map.Entry<Object, DataElement> field : entries.entrySet()) {
			if (first)
				first = false;
			else
				sb.append(',');

			sb.append(field.getKey()).append('=').append(String.valueOf(field.getValue()));
		}

		sb.append(']');

		return sb.toString();
	}

	@Override
	public void writeTo(ByteStringBuilder buffer) {
		// The marker byte comes first, then the entry count, then for each entry the key's
		// character count, the key text and the value, with a null value written as the null
		// marker.
		buffer.writeByte((byte) 0x4D);
		buffer.writeInt(entries.size());
		for (Map.Entry<Object, DataElement> entry : entries.entrySet()) {
			String key = entry.getKey().toString();

			buffer.writeInt(key.length());
			buffer.writeString(key);

			DataElement element = entry.getValue();
			if (element == null)
				FieldUtils.writeNull(buffer);
			else
				element.writeTo(buffer);
		}
	}

	protected DataElement getChild(Object key) {
		return entries.get(key);
	}

	protected boolean removeChild(Object key) {
		return entries.remove(key)!=null;
	}
	
	private Object lastCell(BulkBatch bulkBatch, int rowOffset, boolean indexSummary) {
		return bulkBatch.rows[rowOffset][bulkBatch.keyColumns.length - 1];
	}

	/**
	 * With key set, or when no stored keys exist (keys[0] is null), the key is read from the
	 * current row. Otherwise it is read from the matching row in bulkBatch.keys, which gives the
	 * old key.
	 */
	private Object lastCellOf(BulkBatch bulkBatch, int rowOffset, boolean indexSummary, boolean key) {
		Object[] row = null;
		if (key || bulkBatch.keys[0] == null)
			row = bulkBatch.rows[rowOffset];
		else
			row = bulkBatch.keys[rowOffset];

		return row[bulkBatch.keyColumns.length - 1];
	}
	
	@Override
	public boolean bindRecord(MetaPath.MetaEntry[] path, int level, BulkBatch bulkBatch, int rowOffset, int colOffset) {
		boolean allRawValue = true;
		Object cellValue = bulkBatch.rows[rowOffset][colOffset];
		Object keyValue = lastCell(bulkBatch, rowOffset, false);
		DataElement nextLeaf = getChild(keyValue);

		// When a key column is being bound, its cell is the new key. A new key that differs from
		// the current one and is already in use throws 9984.
		if (colOffset < bulkBatch.keyColumns.length) {
			if (!keyValue.equals(cellValue) && null != getChild(cellValue))
				throw ErrorFactory2.newException(9984);
		} // here is key rename
		
		level += 1;
		if (level != path.length) {
			DataElement child = null;
			MetaPath.MetaEntry p = path[level - 1];
			// A missing child is built from the path descriptor before the deeper levels are bound
			// through its strict binder.
			if (nextLeaf == null) {
				child = ElementFactory.INSTANCE.fromDescriptor(p);
				entries.put(keyValue, child);
			} else
				child = nextLeaf;
			allRawValue = child.bindRecordStrict(path, level, bulkBatch, rowOffset, colOffset);
		} else if (colOffset < bulkBatch.keyColumns.length) {
			// A key column at the last level registers the key with a null value; a later value
			// column fills it.
			entries.put(keyValue, null);// key without value yet
		} else {
			DataType t = bulkBatch.columns[colOffset].getPxSqlType2();
			// The value column's cell is forced to the column's SQL type under the VALUE label and
			// replaces whatever sat under the key.
			DataElement child = ElementFactory.INSTANCE.forceValue(VALUE_LABEL, t, bulkBatch.rows[rowOffset][colOffset]);
			entries.put(keyValue, child);
		}
		
		return allRawValue;
	}

	@Override
	public boolean bindRecordStrict(MetaPath.MetaEntry[] path, int level, BulkBatch bulkBatch, int rowOffset, int colOffset) {
		boolean allRawValue = true;
		// Both keys come from the current row when no stored keys exist, so the two are then
		// equal.
		Object newKeyValue = lastCellOf(bulkBatch, rowOffset, true, true);
		Object oldKeyValue = lastCellOf(bulkBatch, rowOffset, true, false);

		level += 1;
		if (level != path.length) {
			// The lookup prefers the new key and falls back to the old one; no child is created
			// here.
			DataElement nextLeaf = getChild(newKeyValue);
			if (nextLeaf == null) {
				nextLeaf = getChild(oldKeyValue);
			}

			allRawValue = nextLeaf.bindRecordStrict(path, level, bulkBatch, rowOffset, colOffset);
		} else if (colOffset >= bulkBatch.keyColumns.length) {

			DataType t = bulkBatch.columns[colOffset].getPxSqlType2();

			DataElement nextLeaf = ElementFactory.INSTANCE.forceValue(VALUE_LABEL, t,
					bulkBatch.rows[rowOffset][colOffset]);
			// A changed key removes the old entry before the put, so the new key goes to the end
			// of the order. Example: {a:1, b:2} with old key a and new key c becomes {b:2, c:v}.
			if (!newKeyValue.equals(oldKeyValue))
				entries.remove(oldKeyValue);

			entries.put(newKeyValue, nextLeaf);
		} else {
			// key rename
			if (!entries.containsKey(newKeyValue) && entries.containsKey(oldKeyValue)) {
				DataElement nextLeaf = entries.remove(oldKeyValue);
				entries.put(newKeyValue, nextLeaf);
			}
		}
		
		return allRawValue;
	}

	@Override
	public boolean removeField(MetaPath.MetaEntry[] path, int level, BulkBatch rows, int row) {
		boolean removed = true;
		Object keyValue = lastCell(rows, row, false);
		DataElement nextLeaf = getChild(keyValue);
		level += 1;

		// This returns false when the child is missing. At the last level, a key mapped to null is
		// removed but reports false, because removeChild tests the removed value against null.
		if (level < path.length)
			removed = nextLeaf != null && nextLeaf.removeField(path, level, rows, row);
		else
			removed = removeChild(keyValue);

		return removed;
	}

	/** The value under the key, or null; see getChild. */
	public DataElement get(Object key) {
		return getChild(key);
	}

	/** Removes the key; true when it was present. See removeChild. */
	public boolean remove(Object key) {
		return removeChild(key);
	}
}

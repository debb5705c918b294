/*
 * Holds an ordered list of child elements, some of which may be null slots, and builds or trims
 * that list from bulk rows. bindRecord and bindRecordStrict walk a metadata path one level per
 * call. At an inner level they pick or create the child at the row's list index and recurse into
 * it. At the last level they store the converted cell at the index held in the row's last key
 * column and write the used index back there. removeField follows the same path by row indexes,
 * deletes the leaf item and drops child lists it leaves empty.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BinaryData;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class ListElement extends CollectionField {
	public ListElement(String name) {
		super(name);
	}

	@Override
	public DataType getDataType() {
		return DataType.List;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_name).append(":List:[");
		boolean first = true;
		// A null slot prints as Null, so padding created by setAt stays visible in the output.
		for (DataElement field : getItems()) {
			if (first)
				first = false;
			else
				sb.append(',');
			if (field == null)
				sb.append("Null");
			else
				sb.append(field.toString());
		}

		sb.append(']');

		return sb.toString();
	}

	@Override
	public void writeTo(ByteStringBuilder buffer) {
		// The marker byte comes first, then the count, then each item in order, with a null slot
		// written as the null marker.
		buffer.writeByte((byte) 0x4C);

		buffer.writeInt(this.size());

		for (DataElement field : getItems()) {
			if (field == null)
				FieldUtils.writeNull(buffer);
			else
				field.writeTo(buffer);
		}

	}

	/**
	 * An index equal to the current size appends; any other index shifts the item there, and those
	 * after it, one place to the right.
	 */
	public void insert(DataElement elem, int position) {
		if (position == items.size())
			items.add(elem);
		else
			items.add(position, elem);
	}

	/**
	 * A null index appends and returns the new last index. Otherwise the list is padded with null
	 * slots and the slot is overwritten. Example: with 2 items and p = 4, nulls are added at 2, 3
	 * and 4, then slot 4 is set and 4 is returned.
	 */
	public int setAt(DataElement elem, Integer p) {
		if (p == null) {
			items.add(elem);
			return items.size() - 1;
		}

		while (items.size() <= p)
			items.add(null);
		items.set(p, elem);
		return p;
	}

	public void removeAt(int p) {
		items.remove(p);
	}

	// true when no List or Map follows from the given level on
	private boolean isScalarTail(MetaPath.MetaEntry[] path, int level) {
		int n = path.length;
		boolean collection = false;
		for (int i = level; i < n; i++) {
			if (path[i].type == DataType.List || path[i].type == DataType.Map) {
				collection = true;
				break;
			}
		}
		return !collection;
	}

	/**
	 * Valid indexes run from 0 to size inclusive. Example: with 3 items, 3 passes, 4 throws 9980
	 * and -1 throws 9979. A null index cannot be passed, because unboxing it throws, so callers
	 * replace null with the size first.
	 */
	void checkIndex(ListElement leaf, Integer backIndex) throws ConversionException {
		if (backIndex.intValue() < 0) {
			throw ErrorFactory2.newException(9979);
		} else if (backIndex.intValue() > leaf.items.size()) { // = means new
																// item been
																// added to the
																// back
			throw ErrorFactory2.newException(9980);
		}
	}
	
	@Override
	public boolean bindRecord(MetaPath.MetaEntry[] path, int level, BulkBatch bulkBatch, int rowOffset, int colOffset) {
		boolean allRawValue = true;
		ListElement leaf = this;
		Object cellValue = bulkBatch.rows[rowOffset][colOffset];

		MetaPath.MetaEntry p = path[level];
		level += 1;

		// A Position entry means the cell itself is taken as an index, so it is range-checked
		// before anything is built.
		if (p.type == DataType.Position) {
			checkIndex(leaf, (Integer) cellValue);
		}

		if (level != path.length) {
			p = path[level - 1];
			Integer index = null;
			DataElement nextLeaf = null;

			// The index comes from the nearest system column in the row at or before level - 1
			// when there is one, and otherwise from the path.
			int flatCol = findRawIndex(level, bulkBatch.columns);
			if (flatCol != -1) {
				index = (Integer) bulkBatch.rows[rowOffset][flatCol];
			} else {
				index = findListIndex(level, path);
			}


			if (index != null) {
				checkIndex(leaf, index);
			}

			// Only an existing slot is reused; an index equal to the size falls through to
			// creating a child.
			if (index != null && leaf.items.size() > index) {
				nextLeaf = leaf.getItem(index);
				if (cellValue != null && isScalarTail(path, level - 1)) {
					// When no List or Map follows and the cell holds a value, a null is inserted at
					// index, shifting later items right, so a fresh child is built instead of
					// reusing the existing one.
					leaf.items.add(index, null);
					nextLeaf = null;
				}
			}

			// A null cell never creates structure. When the row had no index of its own, the value
			// returned by addOrReuse is written into the system column.
			if (nextLeaf == null && cellValue != null) {
				nextLeaf = ElementFactory.INSTANCE.fromDescriptor(p);
				int ret = leaf.addOrReuse(nextLeaf, true);

				if (index == null && flatCol != -1)
					bulkBatch.rows[rowOffset][flatCol] = ret;
			}

			if (nextLeaf != null)
				allRawValue = nextLeaf.bindRecord(path, level, bulkBatch, rowOffset, colOffset);
		} else if (!bulkBatch.columns[colOffset].isSystemColumn()) {
			DataElement value = null;
			cellValue = bulkBatch.rows[rowOffset][colOffset];
			// The row's last key column holds the target position; when it is null, the value is
			// appended after the current items.
			Integer backIndex = (Integer) bulkBatch.rows[rowOffset][bulkBatch.keyColumns.length - 1]; // append
																										// to
																										// leaf

			if (backIndex == null)
				backIndex = leaf.items.size();

			// without an index the value goes to the back
			checkIndex(leaf, backIndex);

			// Raw-data columns become binary values, jsonified columns become raw strings, and all
			// other cells are forced to the column's SQL type. A null cell leaves the list
			// untouched.
			if (cellValue != null) {
				ColumnMetadata cm = bulkBatch.columns[colOffset];
				if (cm.isRawData())
					value = ElementFactory.INSTANCE.binaryValue("", (BinaryData) cellValue);
				else if (cm.isJsonified())
					value = ElementFactory.INSTANCE.rawValue("", (String) cellValue);
				else
					value = ElementFactory.INSTANCE.forceValue("", cm.getPxSqlType2(), cellValue);

				int ret = leaf.setAt(value, backIndex);
				// The used index is written back into the row. Example: a null index with 3 items
				// stores 3.
				bulkBatch.rows[rowOffset][bulkBatch.keyColumns.length - 1] = ret;
			}
		}

		return allRawValue;
	}

	/**
	 * Scans backwards from column level - 1 and returns the first system column found. It returns
	 * -1 when level - 1 lies past the columns or no system column exists.
	 */
	int findRawIndex(int level, ColumnMetadata[] columns) {
		if (level - 1 >= columns.length)
			return -1;
		
		for (int i = level - 1; i >= 0; i--) {
			if (columns[i].isSystemColumn())
				return i;
		}
		return -1;
	}

	/**
	 * Only the nearest List entry before level counts; the entry after it carries a 1-based index
	 * that is turned into a 0-based one. Example: path [List, X with index 2] at level 2 skips X,
	 * stops at the List and returns 1. An index of 0 or less yields null.
	 */
	Integer findListIndex(int level, MetaPath.MetaEntry[] path) {
		if (path == null || level >= path.length)
			return null;

		for (int i = level - 1; i >= 0; i--) {
			if (path[i].type != DataType.List)
				continue;

			if (i + 1 < path.length) {
				MetaPath.MetaEntry p = path[i + 1];
				if (p.index > 0) {
					return p.index - 1;
				}
			}
			break;
		}

		return null;
	}

	/**
	 * Unlike bindRecord, this method does not check Position entries and never shifts items. It
	 * creates a child only for a missing slot when the index is known, the cell is non-null and
	 * the tail is scalar. Its last level also binds system columns.
	 */
	@Override
	public boolean bindRecordStrict(MetaPath.MetaEntry[] path, int level, BulkBatch bulkBatch, int rowOffset,
			int colOffset) {
		boolean allRawValue = true;
		ListElement leaf = this;
		MetaPath.MetaEntry p = path[level];
		ColumnMetadata column = bulkBatch.columns[colOffset];

		Object cellValue = bulkBatch.rows[rowOffset][colOffset];

		level += 1;
		if (level != path.length) {
			Integer index = null;
			DataElement nextLeaf = null;
			p = path[level - 1];

			int flatCol = findRawIndex(level, bulkBatch.columns);
			if (flatCol != -1) {
				index = (Integer) bulkBatch.rows[rowOffset][flatCol];
			} else {
				index = findListIndex(level, path);
			}

			if (index != null && leaf.items.size() > index)
				nextLeaf = leaf.getItem(index);

			if (nextLeaf == null && index != null && cellValue != null && isScalarTail(path, level - 1)) {
				nextLeaf = ElementFactory.INSTANCE.fromDescriptor(p);
				
				// Pads with null slots so the set succeeds. Example: with index 2 on an empty
				// list, three nulls are added and slot 2 receives the child.
				while (leaf.items.size() <= index)
					leaf.items.add(null);
				leaf.items.set(index, nextLeaf);
			}

			if (nextLeaf != null)
				allRawValue = nextLeaf.bindRecordStrict(path, level, bulkBatch, rowOffset, colOffset);
		} else {
			DataElement value = null;
			cellValue = bulkBatch.rows[rowOffset][colOffset];
			Integer backIndex = (Integer) bulkBatch.rows[rowOffset][bulkBatch.keyColumns.length - 1]; // append to leaf

			if (backIndex == null)
				backIndex = leaf.items.size();

			// without an index the value goes to the back
			checkIndex(leaf, backIndex);

			if (cellValue != null) {
				if (column.isRawData())
					value = ElementFactory.INSTANCE.binaryValue("", (BinaryData) cellValue);
				else if (column.isJsonified())
					value = ElementFactory.INSTANCE.rawValue("", (String) cellValue);
				else
					value = ElementFactory.INSTANCE.forceValue("", column.getPxSqlType2(), cellValue);

				int ret = leaf.setAt(value, backIndex);
				bulkBatch.rows[rowOffset][bulkBatch.keyColumns.length - 1] = ret;
			}
		}
		return allRawValue;
	}

	@Override
	public boolean removeField(MetaPath.MetaEntry[] path, int level, BulkBatch rows, int row) {
		boolean removed = true;
		ListElement leaf = this;
		level += 1;
		// Each level's index is the row cell at that level's position.
		Integer index = (Integer) rows.rows[row][level - 1];
		if (level != path.length) {
			DataElement child = null;
			child = leaf.getItem(index);
			removed = child.removeField(path, level, rows, row);

			// A child list left empty by the removal is itself removed from this list.
			if (child.getDataType() == DataType.List) {
				ListElement list = (ListElement) child;
				if (list.items.isEmpty())
					leaf.items.remove(list);
			}
		} else {
			// intValue() selects removal by position rather than by value.
			leaf.items.remove(index.intValue());
		}

		return removed;
	}

	/*
	 * Item access under the names the readers and the row use.
	 */

	public void addItem(DataElement item) {
		add(item);
	}

	public DataElement getAt(Integer index) {
		return getItem(index);
	}

	/** Puts the item at the index (null appends); see setAt. */
	public int insertAt(DataElement item, Integer index) {
		return setAt(item, index);
	}

	/** Checks that the index is a valid insert position of the list; see checkIndex. */
	public void insertAt(ListElement leaf, Integer index) {
		checkIndex(leaf, index);
	}

	/** The list index the path gives at the level, or null when it gives none. */
	public Integer resolveIndex(int level, MetaPath.MetaEntry[] path) {
		if (level < 0 || level >= path.length || path[level].index <= 0)
			return null;
		return path[level].index - 1;
	}
}

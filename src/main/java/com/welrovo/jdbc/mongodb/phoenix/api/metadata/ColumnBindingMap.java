package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.HashMap;
import java.util.Set;

/**
 * Maps table columns to their bindings.
 * 
 */
public class ColumnBindingMap {
	static String footprint = "$Revision$";
	
	/** The table metadata. */
	private final TableMeta table;
	
	/** The bindings. */
	private final HashMap<ColumnMetadata, ColumnBinding> bindings = new HashMap<ColumnMetadata, ColumnBinding>();
	
	private int[] indexCache;
	
	/** Creates a column binding map. */
	public ColumnBindingMap(TableMeta table) {
		this.table = table;
	}
	
	/** Inserts the specified binding. */
	public void put(ColumnMetadata column, ColumnBinding binding) {
		// Any insert invalidates the cached index array, which is rebuilt on the next getIndexes
		// call.
		indexCache = null;
		bindings.put(column, binding);
	}
	
	/** @return the binding of the specified column */
	public ColumnBinding get(ColumnMetadata column) {
		return bindings.get(column);
	}
	
	/**
	 * Returns null if the column at that index has no binding.
	 */
	public ColumnBinding getByIndex(int columnIndex) {
		ColumnMetadata column = table.getColumn(columnIndex);
		return bindings.get(column);
	}
	
	/**
	 * The order follows the hash set's iteration, not column order; the cached array is shared, so
	 * callers must not modify it.
	 */
	public int[] getIndexes() {
		if (indexCache == null) {
			Set<ColumnMetadata> columns = bindings.keySet();
			indexCache = new int[columns.size()];
			int i = 0;
			for (ColumnMetadata col : columns)
				indexCache[i++] = col.getIndex();
		}
		return indexCache;
	}
	
	public int getCount() {
		return bindings.size();
	}
}

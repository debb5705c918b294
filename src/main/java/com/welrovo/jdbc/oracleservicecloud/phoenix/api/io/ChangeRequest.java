/*
 * Carries one change to a table: an operation code, the columns, the row values and the key column
 * indexes.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;

/** Rows to insert (1), delete (2) or update (3) in one table, with the key columns. */
public class ChangeRequest {
	/**
	 * These codes do not follow the order of BulkJob.Operation, where UPDATE comes before DELETE,
	 * so the two cannot be mapped by position.
	 */
	public static final int INSERT = 1;
	public static final int DELETE = 2;
	public static final int UPDATE = 3;

	public final int operation;
	public final MetaTable metaTable;
	public final FieldDef[] columns;
	public final Object[][] rows;
	public final int[] keyColumnIndexes;

	/**
	 * The arrays are stored as given, not copied, so later changes by the caller show through.
	 */
	public ChangeRequest(int operation, MetaTable metaTable, FieldDef[] columns, Object[][] rows, int[] keyColumnIndexes) {
		this.operation = operation;
		this.metaTable = metaTable;
		this.columns = columns;
		this.rows = rows;
		this.keyColumnIndexes = keyColumnIndexes;
	}
}

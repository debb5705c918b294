/*
 * Carries one batch of rows for a single table and one operation, together with the errors
 * gathered row by row while the batch is applied. The descriptive fields are public and final,
 * while errors grows only through addError.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.io;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;

import java.util.ArrayList;
import java.util.List;

/** Rows to insert (1), delete (2) or update (3) in one table; columnIndexes[0] is the key column. */
public class ChangeSet {
	/**
	 * The operation field holds one of these codes.
	 */
	public static final int INSERT = 1, DELETE = 2, UPDATE = 3;
	public final TableHandle table;
	public final ColumnHandle[] columns;
	public final int[] columnIndexes;
	public final int operation;
	public final Object[][] rows;
	private final Object source;
	private final List<RowError> errors = new ArrayList<>();

	public ChangeSet(Object source, TableHandle table, ColumnHandle[] columns, int[] columnIndexes, int operation, Object[][] rows) {
		this.source = source;
		this.table = table;
		this.columns = columns;
		this.columnIndexes = columnIndexes;
		this.operation = operation;
		this.rows = rows;
	}

	public Object getSource() {
		return source;
	}

	public void addError(RowError error) {
		errors.add(error);
	}

	/**
	 * The live list is returned, so callers see errors added later.
	 */
	public List<RowError> getErrors() {
		return errors;
	}
}

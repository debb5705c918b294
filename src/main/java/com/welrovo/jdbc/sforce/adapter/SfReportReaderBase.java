/*
 * Holds the column metadata and row storage shared by report readers. Per-column arrays sized from
 * the header hold names, sizes, precisions, scales, SQL types, native types and accessors; the
 * DataReader getters read them and callers may set them after parsing. Every accessor starts as
 * SfAccessorString, so each value is converted from text by that accessor until setAccessor
 * replaces it.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.DataReader;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SfReportReaderBase implements DataReader {
	static String footprint = "$Revision$";

	SfError error;
	/**
	 * Rows as parsed, one String array per row.
	 */
	protected ArrayList<Object[]> rows = new ArrayList<Object[]>();
	String[] columnNames;
	int fieldCount;
	int[] sizes;
	/**
	 * Cursor and current row used by the subclasses' read(); getData reads currentRow, so read()
	 * must succeed before any getData call.
	 */
	int rowIndex;
	Object[] currentRow;
	int[] precisions;
	int[] scales;
	int[] sqlTypes;
	int[] nativeTypes;
	SfAccessor<?>[] accessors;

	SfReportReaderBase(SfError error) {
		this.error = error;
	}

	SfReportReaderBase(String[] columnNames, SfError error) {
		this.columnNames = columnNames;
		this.error = error;
		fieldCount = this.columnNames.length;
		sizes = new int[fieldCount];
		precisions = new int[fieldCount];
		scales = new int[fieldCount];
		sqlTypes = new int[fieldCount];
		nativeTypes = new int[fieldCount];
		accessors = new SfAccessor<?>[fieldCount];
		Arrays.fill(accessors, SfAccessorString.INSTANCE);
	}

	/**
	 * Performs the same allocation as the two-argument constructor, for readers created before the
	 * header row is known; it replaces any earlier metadata.
	 */
	void initialize(String[] columnNames) {
		this.columnNames = columnNames;
		fieldCount = this.columnNames.length;
		sizes = new int[fieldCount];
		precisions = new int[fieldCount];
		scales = new int[fieldCount];
		sqlTypes = new int[fieldCount];
		nativeTypes = new int[fieldCount];
		accessors = new SfAccessor<?>[fieldCount];
		Arrays.fill(accessors, SfAccessorString.INSTANCE);
	}

	// columns without any value get a default size
	void addRowsDone() throws SfException {
		// Example: a column whose values were all null keeps size 0 from addRow and ends with size
		// 4.
		for (int i = 0; i < fieldCount; ++i)
			if (sizes[i] == 0)
				sizes[i] = 4;
	}

	@Override
	public Object getData(int i) throws SfException {
		// Passes the current row's raw text to that column's accessor, with null for the two
		// remaining arguments.
		return accessors[i].toJavaFromText((String) currentRow[i], null, null);
	}

	public ArrayList<Object[]> getRows() {
		return rows;
	}

	public Object[] getRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public int getFieldCount() {
		return fieldCount;
	}

	@Override
	public String getName(int i) {
		return columnNames[i];
	}

	@Override
	public int getPrecision(int i) {
		return precisions[i];
	}

	public void setPrecision(int i, int precision) {
		precisions[i] = precision;
	}

	@Override
	public int getScale(int i) {
		return scales[i];
	}

	public void setScale(int i, int scale) {
		scales[i] = scale;
	}

	@Override
	public int getSize(int i) {
		return sizes[i];
	}

	@Override
	public int getSqlType(int i) {
		return sqlTypes[i];
	}

	@Override
	public int getNativeType(int i) {
		return nativeTypes[i];
	}

	public void setSqlType(int i, int type) {
		sqlTypes[i] = type;
	}

	public void setNativeType(int i, int type) {
		nativeTypes[i] = type;
	}

	public SfAccessor<?> getAccessor(int i) {
		return accessors[i];
	}

	public void setAccessor(int i, SfAccessor<?> accessor) {
		accessors[i] = accessor;
	}

	public void setRows(ArrayList<Object[]> rows) {
		this.rows = rows;
	}

	public abstract void addRow(String[] row) throws SfException;

}

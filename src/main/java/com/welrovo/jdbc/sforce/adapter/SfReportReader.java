/*
 * Report reader that keeps every parsed row in memory and walks it with a forward cursor,
 * recording the length of the longest value seen in each column as that column's size.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

import java.util.ArrayList;

public class SfReportReader extends SfReportReaderBase {
	static String footprint = "$Revision$";

	SfReportReader(String[] columnNames, SfError error) {
		super(columnNames, error);
	}

	SfReportReader(SfError error) {
		super(error);
	}

	/**
	 * Each row must have exactly as many values as there are header columns; null values are
	 * skipped when measuring, so a column of nulls keeps size 0 until addRowsDone.
	 */
	@Override
	public void addRow(String[] row) throws SfException {
		if (row.length != fieldCount)
			throw error.newError(5564);
		for (int i = 0; i < fieldCount; ++i) {
			String value = row[i];
			if (value == null)
				continue;
			int len = value.length();
			if (len >= sizes[i])
				sizes[i] = len;
		}
		rows.add(row);
	}

	/**
	 * Moves the cursor past the last row so that later read() calls return false.
	 */
	@Override
	public void close() throws SfException {
		rowIndex = rows.size();
		currentRow = null;
	}

	@Override
	public ArrayList<Object[]> getRows() {
		return rows;
	}

	@Override
	public Object[] getRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public boolean read() throws SfException {
		if (rowIndex >= rows.size())
			return false;
		currentRow = rows.get(rowIndex);
		++rowIndex;
		return true;
	}

	@Override
	public void setRows(ArrayList<Object[]> rows) {
		this.rows = rows;
	}

	@Override
	public int getRowCount() {
		return rows == null ? -1 : rows.size();
	}

}

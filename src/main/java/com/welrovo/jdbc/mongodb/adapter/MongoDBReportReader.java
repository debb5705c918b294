package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReportResult;

import java.util.ArrayList;

/** A general-purpose result-set for returning string based information about 
 *  a database catalog (i.e. executing getTables for a JDBC driver).
 *  <p>
 *  Add rows here by calling addRow(column-data) and then call addRowsDone to 
 *  finalize the add method calls.
 */
class MongoDBReportReader implements ReportResult {
	/**
	 * Rows are kept in full so getRowCount knows the total before reading starts.
	 */
	private final ArrayList<String[]> rows = new ArrayList<>();

	private final String columnNames[];
	private final int fieldCount;
	private final int[] columnSizes;
	private String[] row;
	private int rowIndex;

	/** construct an instance including the names of each column */
	MongoDBReportReader(final String[] columnNames) {
		this.columnNames = columnNames;
		this.fieldCount = columnNames.length;
		this.columnSizes = new int[fieldCount];
	}

	/** addRow includes this row-data into the table.
	 * @param rowData the Strings that represent the column values.
	 */
	void addRow(final String[] rowData) throws ConversionException {
		// Every row must have exactly one value per column name, otherwise it is rejected.
		if (rowData.length != fieldCount)
			throw ErrorFactory2.newException(5564);
		for (int i = 0; i < fieldCount; i++) {
			String column = rowData[i];
			if (column != null) {
				final int colLen = column.length();
				// Each column size grows to the longest non-null value seen so far; null values
				// leave it unchanged.
				if (colLen >= columnSizes[i]) {
					columnSizes[i] = colLen;
				}
			}
		}
		rows.add(rowData);
	}

	/** Finish adding rows; columns that never held any characters get a default size. */
	void addRowsDone() throws ConversionException {
		for (int i = 0; i < fieldCount; i++) {
			// A column that held only nulls or empty strings reports a size of 4 rather than 0.
			if (0 == columnSizes[i]) {
				columnSizes[i] = 4;
			}
		}
	}

	/** end access to this table*/
	@Override
	public void close() throws ConversionException {
		// Moving the index past the end makes any later read return false.
		rowIndex = rows.size();
		row = null;
	}

	/** return [column] data associated with the current row */
	@Override
	public Object getData(final int column) throws ConversionException {
		// Valid only after read has returned true; before that, or after close, row is null.
		return row[column];
	}

	/** the number of columns being returned*/
	@Override
	public int getFieldCount() {
		return fieldCount;
	}

	/** get the name of a specific column*/
	@Override
	public String getName(final int column) {
		return columnNames[column];
	}

	/** get the number of digits the display can support*/
	@Override
	public int getPrecision(final int column) {
		return 0;
	}

	/** get the number of digits to the right of a decimal point to support */
	@Override
	public int getScale(final int column) {
		return 0;
	}

	/** get the number of characters in the display */
	@Override
	public int getSize(final int column) {
		return columnSizes[column];
	}

	/** get the SQL datatype assigned to a column */
	@Override
	public int getSqlType(final int column) {
		// Every column reports SQL type 12, the java.sql.Types value for VARCHAR.
		return 12; //STRING
	}
	
	/** get the Native datatype assigned to a column */
	@Override
	public int getNativeType(final int column) {
		return 1;
	}

	/** if there are more records, move the read position forward and return true */
	@Override
	public boolean read() throws ConversionException {
		if (rowIndex >= rows.size())
			return false;
		row = rows.get(rowIndex++);
		return true;
	}

	/** the number of rows being returned*/
	@Override
	public int getRowCount() {
		return rows.size();
	}
}

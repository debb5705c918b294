package com.welrovo.jdbc.mongodb.base;

import java.util.HashMap;

/**
* Describes a list of columns, either input or output.
*
* The class maintains an array of <code>ColumnInfo</code> objects that have information 
* about the columns. It also provides a method to get the columns by using 
* <code>getColumn()</code>. 
*
*/
public class ColumnList {
	private static String footprint = "$Revision$";
	static final int INITIAL_CAPACITY = 16;
	private ColumnInfo[] columns = new ColumnInfo[INITIAL_CAPACITY];
	private int count = 0;
	public static final int COUNT_TOTAL=0;
	public static final int COUNT_OUTPUT=1;
	public static final int COUNT_INPUT=2;
	public static final int COUNT_FLAGGED=3;
	public static final int COUNT_AUTO_INCREMENT=4;
	private boolean countsValid = false;
	private int inputCount;
	private int outputCount;
	private int totalCount;
	private int flaggedCount;
	private int autoIncrementCount;
	private HashMap labelIndex; // maps labels to position for quick finds
	private HashMap labelIndexIgnoreCase; // maps names to position for quick finds
	/**
	 * The array grows to double its size when only one free slot is left, so it is never
	 * completely full; for example the sixteenth column triggers a growth from 16 to 32.
	 */
	public void addColumn(ColumnInfo mxc) {
		if ( count == columns.length - 1 ) {
			ColumnInfo[] newColumns;
			newColumns = columns;
			columns = new ColumnInfo[ columns.length * 2 ];
			System.arraycopy( newColumns, 0, columns, 0, newColumns.length );
		}
		columns[count++] = mxc;
		countsValid = false;
	}
	/**
	 * The counts are recomputed on demand after any change to the list; an unknown type gives 0.
	 */
	public int getCount( int type) {
		if ( !countsValid )
			computeCounts(); 
		switch( type ) {
			case COUNT_TOTAL: return totalCount;
			case COUNT_OUTPUT: return outputCount;
			case COUNT_INPUT: return inputCount;
			case COUNT_FLAGGED: return flaggedCount;
			case COUNT_AUTO_INCREMENT: return autoIncrementCount;
			default:
				return 0;
		}
	}
	private void computeCounts() {
		totalCount = count;
		inputCount = 0;
		outputCount = 0;
		flaggedCount = 0;
		autoIncrementCount = 0;
		for ( int ind = 0; ind < totalCount; ind++ ) {
			ColumnInfo col = columns[ind];
			if ( col.input )
				inputCount++;
			else
				outputCount++;
			if ( col.dirty )
				flaggedCount++;
			// Auto-increment columns are counted only among output columns.
			if ( col.isAutoIncrement() && !col.input )
				autoIncrementCount++;
		}
		countsValid = true;
	}
	/**
	 * Column numbers are one-based, so index 1 reads the first array element; 0 or a number past
	 * the array size throws.
	 */
	public ColumnInfo getColumn( int ind ) {
		// NOTE: first column is 1, not zero!
		return columns[ind-1];
	}
	/**
	 * Returns the backing array itself, which may hold more slots than there are columns.
	 */
	public ColumnInfo[] getColumns( ) {
		return columns;
	}
	public void setColumns(ColumnInfo[] columns) {
		this.columns = columns;
	}
	/**
	 * Treats columns 1 to outputCount as output columns, which assumes output columns come before
	 * input columns in the list.
	 */
	public boolean isOutputColumn( int ind ) {
		if ( !countsValid )
			computeCounts();
		if ( ind <= 0 || ind > outputCount )
			return false;
		else
			return true;
	}
	/**
	 * Returns the one-based number of the first column whose label, then whose name, matches
	 * without regard to case, or 0 when none does; hits are cached by the exact name given.
	 */
	public int findColumn( String columnName ) {
		ColumnInfo col;
		int rc = 0;
		boolean match = false;
		int ind;
		int n;
		if ( columnName == null )
			return 0;
		n = count;
		// The cache maps are created on the first lookup and are dropped by reset.
		if ( this.labelIndex == null ) {
			this.labelIndex = new HashMap(n);
		} else {
			Object objectRC = labelIndex.get( columnName );
			if ( objectRC != null ) {
				return ((Integer)objectRC).intValue();
			}
		}
		for ( ind = 0; ind < n; ind++ ) {
			col = columns[ind];
			if ( columnName.equalsIgnoreCase( col.label) ) {
				match = true;
				break;
			}
		}
		if ( match ) {
			labelIndex.put( columnName, new Integer(ind+1) );
			return ind+1;
		}
		if ( this.labelIndexIgnoreCase == null ) {
			this.labelIndexIgnoreCase = new HashMap(n);
		} else {
			Object objectRC = labelIndexIgnoreCase.get( columnName );
			if ( objectRC != null ) {
				return ((Integer)objectRC).intValue();
			}
		}
		for ( ind = 0; ind < n; ind++ ) {
			col = columns[ind];
			if ( columnName.equalsIgnoreCase( col.name ) ) {
				match = true;
				break;
			}
		}
		if ( match ) {
			labelIndexIgnoreCase.put( columnName, new Integer(ind+1) );
			rc = ind+1;
		}
		return rc;
	}
	/**
	 * The count and the lookup caches are cleared; old entries stay in the array and are
	 * overwritten by later adds.
	 */
	public void reset() {
		if ( columns != null ) 
			count = 0;
		countsValid = false;
		labelIndex = null;
		labelIndexIgnoreCase = null;
	}
	/**
	 * Invalidates the column list.
	 *
	 * This does not actually delete the columns; it simply invalidates the pre-computed sums.
	 */

	public void invalidate() {
		countsValid = false;
	}

	/**
	 * Starting with the given column, marks non-input, non-lob return and in/out columns 
	 * as dirty, and optionally marks all of these columns as input.
	 *
	 * @param columnIndex an integer giving the index to start with--numbering begins at 
	 * 1 for this
	 * @param nowInputs if true, the columns are marked as input
	 * @param wh the protocol handler used to recognize lob types
	 */
	public void markFrom(int columnIndex, boolean nowInputs, AbstractProtocolHandler wh){
		// Walks from the given one-based column to the end; lob columns are never flagged dirty.
		totalCount = count;
		for ( int i = columnIndex - 1; i < totalCount; ++i ) {
			ColumnInfo col = columns[i];
			if ( (col.getParameterMode() == ColumnInfo.MODE_RETURN ||
					  col.getParameterMode() == ColumnInfo.MODE_INOUT ) &&
					!col.input && !wh.isLobType( col.ordinal ) ) {
				col.dirty = true;
			}
			if ( nowInputs )
				col.input = true;
		}
		countsValid = false;
	}

	/** Same as getColumn. */
	public ColumnInfo getColumnInfo( int ind ) {
		return getColumn( ind );
	}

	/** Same as getCount. */
	public int getColumnCount( int type ) {
		return getCount( type );
	}
}

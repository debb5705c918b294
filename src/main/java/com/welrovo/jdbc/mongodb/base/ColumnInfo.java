package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.util.Properties;

/**
* Contains information about a column of results or a parameter.
*
* To get information about a column, use <code>getColumn()</code> in 
* <code>ColumnList</code> to obtain a reference to the <code>ColumnInfo</code>
* object. Then use the many public variables to set and get the column info.
*
* There are public getter methods to support the <code>ResultSetMetaData</code> 
* methods.
*
*/
public class ColumnInfo implements TypeDescriptor {
	private static String footprint = "$Revision$";
	/** 
	 * The name of the catalog, or an empty string if not known
	 */
	public String catalog;
	/** 
	 * The number base if this column holds a numeric type, such as 8, 10 or 16.
	 */
	public int radix;
	/** 
	 * The value of the "AS" or "label" clause in the SQL statement, if any.
	 */
	public String label;
	/** 
	 * The column name
	 */
	public String name;
	/** 
	 * The <code>java.sql</code> data type 
	 */
	public int sqlType;
	/** 
	 * Data source specific type name.
	 */
	public String typeName;
	/** 
	 * How many decimal or binary digits make up the number
	 */
	public int precision;
	/** 
	 * How many digits follow the DecimalPoint 
	 */
	public int scale;
	/** 
	 * An optional comment that gives additional information, or an empty string if not known 
	 */
	public String remarks;
	/** 
	 * The table name that contained this column, or an empty string if not known 
	 */
	public String tableName;
	/** 
	 * If true then the column contains values that are automatically incremented when a 
	 * row is inserted.
	 */
	public boolean autoIncrement;
	public boolean searchable = false;
	/** 
	 * If true then string columns may be written to and read from in a case sensitive manner. 
	 */
	public boolean caseSensitive;
	/** 
	 * If true then a column's value is a cash value.
	 */
	public boolean currency;
	/** 
	 * If true then a column's numeric value can be positive or negative 
	 */
	public boolean signed;
	/** 
	 * The nullability of the column, one of the <code>DatabaseMetaData</code> nullability 
	 * values.
	 */
	public int nullable;
	/**
	 * True until BaseResultSetMetaData.isAutoIncrement has asked the protocol handler whether the
	 * column is auto-incremented.
	 */
	public boolean writable = true;
	/** 
	 * If true then this column is definitely writable else false 
	 */
	public boolean definitelyWritable;
	/** 
	 * If true then the column is either writable or possibly writable 
	 */
	public boolean readWritable;
	/** 
	 * The parameter's mode, one of the MODE_ constants.
	 */
	public int parameterMode;
	/** Indicates an input parameter. */
	public static final int MODE_IN=1;
	/** Indicates an output parameter. */
	public static final int MODE_OUT=2;
	/** Indicates an input and output parameter. */
	public static final int MODE_INOUT=3;
	/** Indicates a return value. */
	public static final int MODE_RETURN=4;
	/**
	 * This is true if the column is for input.
	 */
	public boolean input;
	/** 
	 * True while the cached value of this column is valid.
	 */
	public boolean cached;
	/**
	 * If true the value of this column has been changed.
	 */
	public boolean dirty;
	/**
	 * Type code taken from the type info table; checked by <code>isLobType()</code>.
	 */
	public int ordinal;
	/** 
	* The string converter instance that should be used on this item. 
	*/
	public com.welrovo.jdbc.mongodb.util.CharsetConverter converter;
	/**
	* Name of converter class to use on this item. 
	*/
	public String converterClassName;
	/**
	* Set once this column has been resolved. 
	*/
	public boolean resolved;
	/**
	 * Create a new ColumnInfo object.
	 *
	 * Initializes class values.
	 *
	 * @param sqlType <code>java.sql</code> data type 
	 */
	public ColumnInfo(int sqlType) {
		initDefaults();
		setType( sqlType );
	}
	public ColumnInfo() {
		initDefaults();
	}
	/**
	 * Resets every descriptive field; the type, ordinal and converter fields are left untouched.
	 */
	public void initDefaults() {
		this.catalog = "";
		this.label = null;
		this.name = null;
		this.typeName = "";
		this.remarks = "";
		this.tableName = "";
		this.autoIncrement = false;
		this.caseSensitive = false;
		this.currency = false;
		this.signed = false;
		this.readWritable = true;
		this.definitelyWritable = false;
		this.nullable = java.sql.DatabaseMetaData.columnNullableUnknown;
		// Columns default to return mode and output, which is what ColumnList.markFrom checks
		// before flagging a column.
		this.parameterMode = MODE_RETURN;
		this.input = false;
		this.radix = 0;
		this.precision = 0;
		this.scale = 0;
		this.cached = true;
		this.dirty = false;
		this.resolved = false;
	}
	/**
	 * This method is used to determine if columns are case sensitive.
	 *
	 * @return If true the column is case sensitive or false if it isn't
	 */
	public boolean isCaseSensitive() throws SQLException {
		return caseSensitive;
	}
	/**
	 * In each entry of the type table, -1 means no value for that slot, so the current field is
	 * kept; the slots are radix, precision, scale and ordinal in that order.
	 */
	public void setType(int sqlType) {
		int[] info;
		this.sqlType = sqlType;
		info = BaseData.getTypeInfo( this.sqlType);
		if ( info[0] != -1 )
			this.radix = info[0];
		if ( info[1] != -1 )
			this.precision = info[1];
		if ( info[2] != -1 )
			this.scale = info[2];
		if ( info[3] != -1 )
			this.ordinal = info[3];
	}

	@Override
	/** Same as getConverter. */
	public com.welrovo.jdbc.mongodb.util.CharsetConverter getCharsetConverter(Properties charsetEntries) {
		return getConverter(charsetEntries);
	}

	/** The column's own converter, else the converter of the given character set. */
	public com.welrovo.jdbc.mongodb.util.CharsetConverter getCharset(String encoding) throws java.sql.SQLException {
		com.welrovo.jdbc.mongodb.util.CharsetConverter rc = getConverter(null);
		if (rc != null)
			return rc;
		try {
			return com.welrovo.jdbc.mongodb.util.CharsetConverter.getConverter(encoding, null);
		}
		catch (com.welrovo.jdbc.mongodb.util.DataException e) {
			throw new BaseExceptions().translate(e);
		}
	}

	public com.welrovo.jdbc.mongodb.util.CharsetConverter getConverter(Properties charsetEntries) {
		com.welrovo.jdbc.mongodb.util.CharsetConverter rc = null;
		if ( converter != null )
			rc = converter;
		else if (converterClassName != null ) {
			try {
				rc =  com.welrovo.jdbc.mongodb.util.CharsetConverter.getConverter(converterClassName, charsetEntries);
			}
			catch (com.welrovo.jdbc.mongodb.util.DataException e) { 
				// no converter available: return null
			}
		}
		return rc;
	}
	public String getColumnClassName() {
		return "unknown";
	}
	public int getDisplaySize() {
		return 0;
	}
	public int getDecimalDigits() {
		return 0;
	}
	public int getScale() {
		return scale;
	}
	public int getSqlType() {
		return sqlType;
	}
	public int getPrecision() {
		return precision;
	}
	/**
	 * Column size is reported from precision; there is no separate size field.
	 */
	public int getColumnSize() {
		return precision;
	}
	public String getTypeName() {
		return typeName;
	}
	public int getRadix() {
		return radix;
	}
	public int getType() {
		return sqlType;
	}
	public boolean isAutoIncrement() {
		return autoIncrement;
	}
	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}
	public boolean isCurrency() {
		return currency;
	}
	public boolean isSigned() {
		return signed;
	}
	public int getNullable() {
		return nullable;	
	}
	public boolean isDefinitelyWritable() {
		return definitelyWritable;
	}
	public boolean isWritable() {
		return readWritable;
	}
	public int getParameterMode() {
		return parameterMode;
	}
	public boolean isCached() {
		return cached;
	}
}

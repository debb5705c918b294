package com.welrovo.jdbc.mongodb.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
* This class supports the creation of <code>getColumns()</code> object results using the 
* column list of a <code>ResultSetMetaData</code> as the source.
*
* Each row describes one column of the <code>ResultSetMetaData</code>; the cell value 
* returned depends on the requested column number:
* <UL>
* <LI> TABLE_CAT String => table catalog 
* <LI> TABLE_SCHEM String => table schema 
* <LI> TABLE_NAME String => table name 
* <LI> COLUMN_NAME String => column name 
* <LI> DATA_TYPE short => SQL type from java.sql.Types 
* <LI> TYPE_NAME String => Data source dependent type name 
* <LI> COLUMN_SIZE int => column size. 
* <LI> BUFFER_LENGTH is not used. 
* <LI> DECIMAL_DIGITS int => the number of fractional digits 
* <LI> NUM_PREC_RADIX int => Radix 
* <LI> NULLABLE int => is NULL allowed? 
* <LI> REMARKS String => comment describing column (null) 
* <LI> COLUMN_DEF String => default value (null) 
* <LI> SQL_DATA_TYPE int => unused 
* <LI> SQL_DATETIME_SUB int => unused 
* <LI> CHAR_OCTET_LENGTH int => for char types the maximum length of the column 
* <LI> ORDINAL_POSITION int => index of the column in the table (starting at 1) 
* <LI> IS_NULLABLE String => "NO" means column definitely does not allow NULL values; 
* "YES" means the column might allow NULL values. An empty string means nobody knows. 
* <LI> SCOPE_CATLOG String => null 
* <LI> SCOPE_SCHEMA String => null 
* <LI> SCOPE_TABLE String => null 
* <LI> SOURCE_DATA_TYPE => null 
* <LI> IS_AUTOINCREMENT String => "YES" or "NO" 
* </UL>
*/
public class ColumnsResultSet extends AbstractResultSet {
	private static String footprint = "$Revision$";
	private ColumnInfo[] columns; // dictionary retrieved by caller
	ResultSetMetaData metaData; // describes everything
	private String catalog;
	private String schema;
	private String tableName;
	public ColumnsResultSet( AbstractProtocolHandler pHandler,ResultSetMetaData md,String catalog,String schema,String tableName)
		throws SQLException {
		this.metaData = md;
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.currentRow = 0;
		BaseResultSetMetaData bmd = (BaseResultSetMetaData) md;
		this.columns = bmd.columns.getColumns();
		this.rowCount = md.getColumnCount();
		this.dataFactory = pHandler;
	}

	@Override
	public int getType2() {
		// This value identifies the source of these rows to AbstractResultSet.
		return 2;
	}

	@Override
	public void close() throws SQLException {
		// no real statement here
		resetState();
	}
	@Override
	public BaseData getColumnInfo( int columnNo,int rowNo) throws SQLException {
		BaseData td = null; // stays null for an unknown column number
		ColumnInfo c = columns[currentRow-1];
		switch (columnNo) {
			case 1: // table cat
				td = dataFactory.getTypeHandler10();
				td.setString( catalog );
				break;
			case 2: // table schema
				td = dataFactory.getTypeHandler10();
				td.setString( schema );
				break;
			case 3: // table name
				td = dataFactory.getTypeHandler10();
				td.setString( tableName );
				break;
			case 4: // column name
				td = dataFactory.getTypeHandler10();
				td.setString( c.name );
				break;
			case 5: // sql type
				td = dataFactory.getTypeHandler4();
				td.setInt(c.getType());
				break;
			case 6: // type name
				td = dataFactory.getTypeHandler10();
				// type names are reported in upper case
				td.setString( c.getTypeName().toUpperCase() );
				break;
			case 7: // column size
				td = dataFactory.getTypeHandler4();
				td.setInt( c.getPrecision() );
				break;
			case 8: // buffer length -- not used
				td = dataFactory.getTypeHandler4();
				td.setInt( 0 );
				break;
			case 9: // decimal digits
				td = dataFactory.getTypeHandler4();
				// Decimal digits are reported only for numeric and date or time types; other types
				// give SQL NULL.
				switch( c.getType() ){
					case java.sql.Types.DATE:
					case java.sql.Types.DECIMAL:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.FLOAT:
					case java.sql.Types.NUMERIC:
					case java.sql.Types.REAL:
					case java.sql.Types.TIME:
					case java.sql.Types.TIMESTAMP:
						td.setInt(c.getScale() );
						break;
					default:
						td.setNull();
						break;
				}
				break;
			case 10: { // radix
				int dt;
				td = dataFactory.getTypeHandler4();
				dt = c.getType();
				// A radix of 10 is reported only for REAL, DOUBLE and DECIMAL; other types,
				// including NUMERIC, give SQL NULL.
				switch( dt ) {
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.DECIMAL:
						td.setInt(10);
						break;
					default:
						td.setNull();
						break;
				}
				break;
			}
			case 11: // nullable
				td = dataFactory.getTypeHandler4();
				td.setInt(c.getNullable());
				break;
			case 12: // remarks
				td = dataFactory.getTypeHandler10();
				td.setNull();
				break;
			case 13: // column def
				td = dataFactory.getTypeHandler10();
				td.setNull();
				break;
			case 14: // sql data type
				td = dataFactory.getTypeHandler4();
				td.setNull();
				break;
			case 15: // sql datetime sub
				td = dataFactory.getTypeHandler4();
				td.setNull();
				break;
			case 16: // char octet length
				{
					int type = c.getType();
					td = dataFactory.getTypeHandler4();
					switch( type ) {
						case java.sql.Types.LONGNVARCHAR:
						case java.sql.Types.NCHAR:
						case java.sql.Types.NVARCHAR:
						case java.sql.Types.LONGVARCHAR:
						case java.sql.Types.CHAR:
						case java.sql.Types.VARCHAR:
							td.setInt( c.getColumnSize());
							break;
						case java.sql.Types.CLOB:
						case java.sql.Types.NCLOB:
							td.setInt(c.getPrecision() );
							break;
						default:
							td.setNull();
							break;
					}
					break;
				}
			case 17: // ordinal position
				td = dataFactory.getTypeHandler4();
				td.setInt(currentRow);
				break;
			case 18: // is nullable
				td = dataFactory.getTypeHandler10();
				// Nullability 0 gives "NO" and 1 gives "YES"; any other value, such as unknown,
				// gives an empty string.
				int n = c.getNullable();
				td.setString(n == 0 ? "NO" : (n == 1 ? "YES" : ""		) );
				break;
			case 19: // scope catalog
			case 20: // scope schema
			case 21: // scope table
			case 22: // source data type
				td = dataFactory.getTypeHandler10();
				td.setNull();
				break;
			case 23: // is auto increment
				td = dataFactory.getTypeHandler10();
				// The metadata is asked with the one-based row number, which here is also the
				// column number.
				td.setString( metaData.isAutoIncrement( currentRow) ? "YES" : "NO" );
				break;
		}
		return td;
	}
}

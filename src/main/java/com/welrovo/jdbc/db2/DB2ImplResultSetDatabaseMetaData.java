/*
 * Rewrites the raw rows a server returns for JDBC database-metadata queries into the values
 * callers expect, one column at a time. advance marks that a new row has arrived. getObjectTracked
 * then picks rules by the statement's metaDataType kind, recomputes per-row type details on the
 * first qualifying read, and either builds a replacement value or falls back to the raw column
 * from core. setColumnTypeInfo turns a type name into a JDBC type code in rowIndex, plus optional
 * size and scale overrides in cachedIndex and cachedRow, which later reads of the same row
 * consult. The output also depends on connection traits such as serverVersion, serverFamily,
 * supportsCatalog and graphicEnabled.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseImplStatement;
import com.welrovo.jdbc.db2.base.DB2Value;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.drda.DrdaQuery;
import com.welrovo.jdbc.db2.drda.DrdaReply;

import java.sql.SQLException;
import java.sql.Types;

public class DB2ImplResultSetDatabaseMetaData extends DB2ImplResultSet {
	/**
	 * Set by advance and cleared inside getObjectTracked, so per-row type details are rebuilt once
	 * per fetched row rather than on every column read.
	 */
	private boolean inMetaDataQuery;

	public DB2ImplResultSetDatabaseMetaData(DrdaQuery query, DrdaConnection connection) throws SQLException {
		super(query, connection);
		type = 1;
	}

	public DB2ImplResultSetDatabaseMetaData(DrdaReply reply, DrdaConnection connection) throws SQLException {
		super(reply, connection);
		type = 1;
	}

	public DB2ImplResultSetDatabaseMetaData() throws SQLException {
		type = 1;
	}

	/**
	 * Raises the new-row flag before delegating, so the first qualifying column read on the new
	 * row recomputes cursorName, rowIndex and the caches.
	 */
	@Override
	public boolean advance(int row) throws SQLException {
		inMetaDataQuery = true;
		return super.advance(row);
	}

	/**
	 * Returns the value for one 1-based column of the current row. First, synthesized catalog
	 * columns return early and the kind-7 shift adjusts index. Next, unloaded LOBs are chained,
	 * and the per-kind switch may build a replacement in rs. Anything still null is read raw from
	 * core at the possibly adjusted index.
	 */
	@Override
	public DB2Value getObjectTracked(int index, int columnType) throws SQLException {
		// kind selects the metadata layout the rules below assume; kinds without a case here get
		// the raw column unless an earlier step already set rs.
		int kind = ((BaseImplStatement) statement).metaDataType;
		// The flag is consumed before the per-kind rules below, so only the first column read after
		// advance that reaches them recomputes the per-row type info. Later reads on the same row
		// reuse cursorName, rowIndex and the caches.
		boolean rowAdvanced = inMetaDataQuery;
		DB2Value rs = null;
		// With catalog support, kind 1 rows are answered as null past column five, and kind 2
		// reads past the server's column count are answered without touching core.
		if (drdaConnection.supportsCatalog) {
			if (kind == 1 && index > 5) {
				rs = statement.connection.newString();
				rs.setNull();
				return rs;
			}
			// Columns 19, 20, 21 and 22 come back as SQL nulls and column 23 as an empty string;
			// any other index past the column count returns null.
			if (kind == 2 && index > core.columnDefs.length) {
				switch (index) {
				case 19:
					rs = statement.connection.newString();
					rs.setNull();
					break;
				case 20:
					rs = statement.connection.newString();
					rs.setNull();
					break;
				case 21:
					rs = statement.connection.newString();
					rs.setNull();
					break;
				case 22:
					rs = statement.connection.newValue();
					rs.setNull();
					break;
				case 23:
					rs = statement.connection.newString();
					rs.setString("");
					break;
				default:
					break;
				}
				return rs;
			}
		}
		if (kind == 7) {
			// with fewer than 8 columns, column 6 is absent: report 0 for it and shift the later columns
			if (index > 5 && core.columnDefs.length < 8) {
				if (index == 6) {
					rs = statement.connection.newInteger();
					rs.setInt(0);
					return rs;
				}
				// Example: with seven server columns, a request for column 7 reads server column 6
				// and a request for column 8 reads server column 7; the switch below also sees the
				// shifted index.
				index--;
			}
		}
		// chain LOBs that are not loaded yet
		if (columnType == 20) {
			// Column type 20 carries a DB2ImplClob and 19 a DB2ImplBlob; the first unloaded one
			// becomes the head and later ones are handed to the head's setKey. Because rs is set
			// here, the raw fallback at the end is skipped for these reads unless the switch
			// replaces rs.
			rs = core.getColumn(index, warnings);
			Object value = rs.getObject();
			if (value instanceof DB2ImplClob) {
				DB2ImplClob clob = (DB2ImplClob) value;
				if (!clob.isLoaded()) {
					if (clobHead == null) {
						clobHead = clob;
					} else {
						clobHead.setKey(clob);
					}

				}
			}
		} else if (columnType == 19) {
			rs = core.getColumn(index, warnings);
			Object value = rs.getObject();
			if (value instanceof DB2ImplBlob) {
				DB2ImplBlob blob = (DB2ImplBlob) value;
				if (!blob.isLoaded()) {
					if (blobHead == null) {
						blobHead = blob;
					} else {
						blobHead.setKey(blob);
					}

				}
			}
		}
		// Cleared only here, after the early returns above, so a read that returned early leaves
		// the flag raised for the next read.
		inMetaDataQuery = false;
		switch (kind) {
		// Column 1 becomes the uppercased database name when catalogs are supported; column 2 is
		// trimmed, and a null column 2 is left for the raw fallback.
		case 1:
			if (drdaConnection.supportsCatalog) {
				if (index == 1) {
					rs = drdaConnection.implConn.newString();
					rs.setString(drdaConnection.implConn.databaseName.toUpperCase());
				}
			}
			if (index == 2) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = drdaConnection.implConn.newString();
					rs.setString(text);
				}
			}
			break;
		case 2:
			// Per-row setup: caches are reset so a previous row's timestamp sizes do not leak,
			// then the type name from column 6 is normalized from the server's short spellings,
			// for example TIMESTMP to TIMESTAMP.
			if (rowAdvanced) {
				cachedIndex = -1;
				cachedRow = -1;
				cursorName = core.getColumn(6, warnings).getText(-1, exceptions).trim();
				if (cursorName.indexOf("VARBIN") == 0) {
					cursorName = "VARBINARY";
				} else if (cursorName.indexOf("VARG") == 0) {
					cursorName = "VARGRAPHIC";
				} else if (cursorName.indexOf("VARGRAPH") == 0) {
					cursorName = "VARGRAPHIC";
				} else if (cursorName.indexOf("LONGVARG") == 0) {
					cursorName = "LONG VARGRAPHIC";
				} else if (cursorName.indexOf("TIMESTMP") == 0) {
					cursorName = "TIMESTAMP";
				}
				// Bit-data detection differs per server: 65535 in column 23 for version 8, a "B"
				// in column 23 for version 3, and 0 in column 24 for the iSeries family. LONG
				// VARCHAR is tested before VARCHAR, and VARCHAR before CHAR, because each later
				// name is a substring of the earlier one; "LONG VARCHAR" thus yields "LONG
				// VARCHAR() FOR BIT DATA".
				if (drdaConnection.serverVersion == 8) {
					boolean bitData = core.getColumn(23, warnings).getNumber(exceptions) == 65535;
					if (bitData) {
						if (cursorName.indexOf("LONG VARCHAR") != -1) {
							cursorName = "LONG VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("VARCHAR") != -1) {
							cursorName = "VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("CHAR") != -1) {
							cursorName = "CHAR() FOR BIT DATA";
						}
					}
				} else if (drdaConnection.serverVersion == 3) {
					boolean bitData = core.getColumn(23, warnings).getText(-1, exceptions).equalsIgnoreCase("B");
					if (bitData) {
						if (cursorName.indexOf("LONG VARCHAR") != -1 || cursorName.indexOf("LONGVAR") != -1) {
							cursorName = "LONG VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("VARCHAR") != -1) {
							cursorName = "VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("CHAR") != -1) {
							cursorName = "CHAR() FOR BIT DATA";
						}
					}
				} else if (drdaConnection.serverFamily == DrdaConnection.SERVER_ISERIES) {
					boolean bitData = core.getColumn(24, warnings).getNumber(exceptions) == 0;
					if (bitData) {
						if (cursorName.indexOf("LONG VARCHAR") != -1 || cursorName.indexOf("LONGVAR") != -1) {
							cursorName = "LONG VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("VARCHAR") != -1) {
							cursorName = "VARCHAR() FOR BIT DATA";
						} else if (cursorName.indexOf("CHAR") != -1) {
							cursorName = "CHAR() FOR BIT DATA";
						}
					}
				}
				// Graphic types get java.sql.Types codes directly: with graphicEnabled they map to
				// CHAR (1), VARCHAR (12) and LONGVARCHAR (-1), otherwise to NCHAR (-15), NVARCHAR
				// (-9) and LONGNVARCHAR (-16). All other names go through setColumnTypeInfo with
				// column 9 as the scale source.
				if (cursorName.indexOf("XML") == 0) {
					rowIndex = drdaConnection.implConn.xmlDescribeType;
				} else if (cursorName.indexOf("GRAPHIC") == 0) {
					if (drdaConnection.graphicEnabled) {
						rowIndex = 1;
					} else {
						rowIndex = -15;
					}
				} else if (cursorName.indexOf("VARGRAPHIC") == 0 || cursorName.indexOf("VARGRAPH") == 0
						|| cursorName.indexOf("VARG") == 0) {
					if (drdaConnection.graphicEnabled) {
						rowIndex = 12;
					} else {
						rowIndex = -9;
					}
				} else if (cursorName.indexOf("LONG VARGRAPHIC") == 0 || cursorName.indexOf("LONGVARG") == 0) {
					if (drdaConnection.graphicEnabled) {
						rowIndex = -1;
					} else {
						rowIndex = -16;
					}
				} else {
					setColumnTypeInfo(cursorName, 9);
				}
			}
			if (drdaConnection.supportsCatalog) {
				if (index == 1) {
					rs = drdaConnection.implConn.newString();
					rs.setString(drdaConnection.implConn.databaseName.toUpperCase());
				}
			}
			if (index == 2) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = drdaConnection.implConn.newString();
					rs.setString(text);
				}
			}
			// Columns 5 and 6 report the values computed at row setup, so they stay consistent
			// with each other for the whole row.
			if (index == 6) {
				rs = drdaConnection.implConn.newString();
				rs.setString(cursorName);
			}
			if (index == 5) {
				rs = drdaConnection.implConn.newInteger();
				rs.setInt(rowIndex);
			}

			// Column 14 repeats the graphic mapping used for column 5; other types use the
			// server's column 14 with catalog support and 0 without.
			if (index == 14) {
				rs = drdaConnection.implConn.newInteger();
				if (cursorName.indexOf("XML") == 0) {
					rs.setObject(4, new Integer(drdaConnection.implConn.xmlDescribeType));
				} else if (cursorName.indexOf("GRAPHIC") == 0) {
					if (drdaConnection.graphicEnabled) {
						rs.setInt(1);
					} else {
						rs.setInt(-15);
					}
				} else if (cursorName.indexOf("VARGRAPHIC") == 0 || cursorName.indexOf("VARGRAPH") == 0
						|| cursorName.indexOf("VARG") == 0) {
					if (drdaConnection.graphicEnabled) {
						rs.setInt(12);
					} else {
						rs.setInt(-9);
					}
				} else {
					if (cursorName.indexOf("LONG VARGRAPHIC") == 0 || cursorName.indexOf("LONGVARG") == 0) {
						if (drdaConnection.graphicEnabled) {
							rs.setInt(-1);
						} else {
							rs.setInt(-16);
						}
					} else {
						if (drdaConnection.supportsCatalog) {
							rs.setInt(core.getColumn(index, warnings).getNumber(exceptions));
						} else {
							rs.setInt(0);
						}
					}
				}
			}
			// Column 7 size: a cached timestamp size wins. Otherwise later matching rules
			// overwrite earlier ones, and if none match the raw column 7 is returned. In character
			// mode graphic lengths are halved, so 40 becomes 20. For DECFLOAT a stored value of 16
			// gives 34, and any other value gives 16.
			if (index == 7) {
				if (cachedIndex != -1) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(cachedIndex);
				} else {
					if (cursorName.indexOf("XML") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(Integer.MAX_VALUE);
					}
					if (drdaConnection.usesCharMode()) {
						if (cursorName.indexOf("GRAPHIC") == 0 || cursorName.indexOf("VARGRAPHIC") == 0
								|| cursorName.indexOf("VARGRAPH") == 0 || cursorName.indexOf("VARG") == 0
								|| cursorName.indexOf("LONG VARGRAPHIC") == 0
								|| cursorName.indexOf("LONGVARG") == 0) {
							rs = drdaConnection.implConn.newInteger();
							int size = core.getColumn(index, warnings).getNumber(exceptions);
							rs.setInt(size / 2);
						}
					}
					if (drdaConnection.serverVersion == 3) {
						if (cursorName.indexOf("INTEGER") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(10);
						} else if (cursorName.indexOf("SMALLINT") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(5);
						} else if (cursorName.indexOf("TIME") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(8);
						} else if (cursorName.indexOf("DATE") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(10);
						}
					}
					if (drdaConnection.serverVersion == 3 || drdaConnection.serverVersion == 8) {
						if (cursorName.indexOf("REAL") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(24);
						} else if (cursorName.indexOf("BIGINT") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(19);
						} else if (cursorName.indexOf("DECFLOAT") == 0) {
							int size = core.getColumn(index, warnings).getNumber(exceptions);
							rs = drdaConnection.implConn.newInteger();
							if (size == 16) {
								rs.setInt(34);
							} else {
								rs.setInt(16);
							}
						} else if (cursorName.indexOf("DOUBLE") == 0) {
							rs = drdaConnection.implConn.newInteger();
							rs.setInt(53);
						}
					}
				}

			}
			// XML reports Integer.MAX_VALUE for column 8 as it does for column 7; other types keep
			// the raw value.
			if (index == 8) {
				if (cursorName.indexOf("XML") == 0) {
					rs = statement.connection.newInteger();
					rs.setInt(Integer.MAX_VALUE);
				}
			}
			// Server version 3 reports 2 in column 10 for DOUBLE and REAL.
			if (index == 10) {
				if (drdaConnection.serverVersion == 3) {
					if (cursorName.indexOf("DOUBLE") == 0 || cursorName.indexOf("REAL") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(2);
					}
				}
			}
			// Column 13 is returned as a string value in every case: trimmed text, or an SQL null
			// when the server column is null.
			if (index == 13) {
				DB2Value column = core.getColumn(index, warnings);
				rs = drdaConnection.implConn.newString();
				if (column.isNull()) {
					rs.setNull();
				} else {
					rs.setString(column.getText(-1, drdaConnection.exceptions).trim());
				}
			}
			// Column 9 scale: a cached timestamp scale wins. Otherwise the JDBC code from row
			// setup decides: DECFLOAT names resolved to DECIMAL get null, TIME gets 0, and the
			// remaining codes read server column 9.
			if (index == 9) {
				rs = statement.connection.newInteger();
				if (cachedRow != -1) {
					rs.setInt(cachedRow);
				} else {
					switch (rowIndex) {
					// character, binary, floating point, date and LOB types have no scale
					case Types.LONGNVARCHAR:
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BINARY:
					case Types.LONGVARCHAR:
					case Types.CHAR:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
					case Types.VARCHAR:
					case Types.DATE:
					case Types.BLOB:
					case Types.CLOB:
					case Types.SQLXML:
					case Types.NCLOB:
						rs.setNull();
						break;
					case Types.DECIMAL:
						if (cursorName.indexOf("DECFLOAT") == 0) {
							rs.setNull();
						} else {
							rs.setInt(core.getColumn(9, warnings).getNumber(exceptions));
						}
						break;
					case Types.TIME:
						rs.setInt(0);
						break;
					default:
						rs.setInt(core.getColumn(9, warnings).getNumber(exceptions));
					}
				}
			}
			// On server version 8, column 11 text N, Y or anything else becomes 0, 1 or 2. These
			// are the DatabaseMetaData codes columnNoNulls, columnNullable and
			// columnNullableUnknown.
			if (drdaConnection.serverVersion == 8) {
				if (index == 11) {
					rs = statement.connection.newInteger();
					DB2Value column = core.getColumn(index, warnings);
					if (column.getText(-1, exceptions).equalsIgnoreCase("N")) {
						rs.setInt(0);
					} else if (column.getText(-1, exceptions).equalsIgnoreCase("Y")) {
						rs.setInt(1);
					} else {
						rs.setInt(2);
					}
				}
			}
			// Column 23 becomes YES or NO from a server-specific source: an "I" in column 13 for
			// version 3, or "A" or "D" in column 23 for iSeries. Other servers pass YES or NO
			// through and map anything else, including null text, to an empty string.
			if (index == 23) {
				rs = statement.connection.newString();
				if (drdaConnection.serverVersion == 3) {
					String text = core.getColumn(13, warnings).getText(-1, exceptions);
					if (text.equalsIgnoreCase("I")) {
						rs.setString("YES");
					} else {
						rs.setString("NO");
					}
				} else if (drdaConnection.serverFamily == DrdaConnection.SERVER_ISERIES) {
					String text = core.getColumn(23, warnings).getText(-1, exceptions);
					if (text.equalsIgnoreCase("A")) {
						rs.setString("YES");
					} else if (text.equalsIgnoreCase("D")) {
						rs.setString("YES");
					} else {
						rs.setString("NO");
					}
				} else {
					String text = core.getColumn(23, warnings).getText(-1, exceptions);
					if (text == null) {
						rs.setString("");
					} else if (text.equalsIgnoreCase("YES") || text.equalsIgnoreCase("NO")) {
						rs.setString(text);
					} else {
						rs.setString("");
					}
				}

			}
			break;
		case 7:
			// The type name comes from column 4, an empty name counts as CHAR, and column 7 is the
			// scale source. index may already be shifted by one when the row has fewer than eight
			// columns.
			if (rowAdvanced) {
				cursorName = core.getColumn(4, warnings).getText(-1, exceptions).trim();
				if (cursorName == null || cursorName.length() == 0) {
					cursorName = "CHAR";
				}
				setColumnTypeInfo(cursorName, 7);
			}
			if (index == 3) {
				rs = drdaConnection.implConn.newInteger();
				rs.setInt(rowIndex);
			}
			if (index == 4) {
				rs = drdaConnection.implConn.newString();
				rs.setString(cursorName);
			}
			// Columns 5 and 7 prefer the cached size and scale from row setup; otherwise they read
			// the server columns, turning a null into 0.
			if (index == 5) {
				rs = drdaConnection.implConn.newInteger();
				if (cachedIndex != -1) {
					rs.setInt(cachedIndex);
				} else {
					DB2Value column = core.getColumn(index, warnings);
					if (column.isNull()) {
						rs.setInt(0);
					} else {
						rs.setInt(column.getNumber(exceptions));
					}
				}

			}
			if (index == 7) {
				rs = drdaConnection.implConn.newInteger();
				if (cachedRow != -1) {
					rs.setInt(cachedRow);
				} else {
					DB2Value column = core.getColumn(index, warnings);
					if (column.isNull()) {
						rs.setInt(0);
					} else {
						rs.setInt(column.getNumber(exceptions));
					}
				}

			}
			break;
		case 9:
		case 14:
			// Column 2, and for kind 9 also column 6, is trimmed; a null leaves rs unset so the
			// raw column is returned.
			if (index == 2 || (kind == 9 && index == 6)) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			if (drdaConnection.supportsCatalog) {
				if (index == 1) {
					rs = statement.connection.newString();
					rs.setString(drdaConnection.implConn.databaseName.toUpperCase());
				}
			}
			break;
		case 10:
			// Kind 10 trims columns 2, 4, 6 and 8 and stops there; every other kind-10 column
			// falls through to the rules shared with kinds 11 and 12.
			if (index == 2 || index == 4 || index == 6 || index == 8) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
				break;
			}
			// fall through
		case 11:
		case 12: {
			// Null columns 1 and 5 become the uppercased database name. A null in column 10 or 11
			// becomes 3 (importedKeyNoAction), and a null in column 14 becomes 7
			// (importedKeyNotDeferrable).
			DB2Value column = core.getColumn(index, warnings);
			if ((index == 1 || index == 5) && column.isNull()) {
				rs = statement.connection.newString();
				rs.setString(((DB2ImplStatement) statement).implConn.databaseName.toUpperCase());
			}
			if ((index == 2 || index == 6 || index == 3) && !column.isNull()) {
				String text = column.getText(-1, drdaConnection.exceptions).trim();
				rs = statement.connection.newString();
				rs.setString(text);
			}
			if ((index == 10 || index == 11) && column.isNull()) {
				rs = statement.connection.newInteger();
				rs.setInt(3);
			}
			if (index == 14 && column.isNull()) {
				rs = statement.connection.newInteger();
				rs.setInt(7);
			}
			// By operator precedence the guard reads: version 8 and (no catalog support, or
			// extended with kind 12, or kind 10). Under it, column 11 letters A, C, N and R map to
			// 3, 0, 2 and 1 (no action, cascade, set null, restrict), replacing the null default
			// set just above. Unknown letters give 3.
			if (index == 11 && drdaConnection.serverVersion == 8 && (!drdaConnection.supportsCatalog
					|| drdaConnection.isExtended && kind == 12 || kind == 10)) {
				rs = statement.connection.newInteger();
				if (column.getText(-1, exceptions).equals("A")) {
					rs.setInt(3);
				} else if (column.getText(-1, exceptions).equals("C")) {
					rs.setInt(0);
				} else if (column.getText(-1, exceptions).equals("N")) {
					rs.setInt(2);
				} else if (column.getText(-1, exceptions).equals("R")) {
					rs.setInt(1);
				} else {
					rs.setInt(3);
				}
			}
			break;
		}
		case 13:
			// Columns 2, 5 and 13 are trimmed when present.
			if (index == 2 || index == 5 || index == 13) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			break;
		case 15:
			if (index == 1 || index == 2) {
				// swap columns 1 and 2 when configured
				if (drdaConnection.swapCatalogSchema) {
					if (index == 1) {
						index = 2;
					} else {
						index = 1;
					}
				}
				// Because index itself is swapped, a null column falls back to a raw read of the
				// swapped column too; a request for column 1 returns server column 2 either way.
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			break;
		case 16: {
			// Column 7 returns an explicit string null when the server value is null; columns 2,
			// 4, 5 and 6 are trimmed when present.
			DB2Value column = core.getColumn(index, warnings);
			if (index == 7) {
				if (column.isNull()) {
					rs = statement.connection.newString();
					rs.setNull();
				}
			}
			if (index == 2 || index == 4 || index == 5 || index == 6) {
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			break;
		}
		case 23:
			// Column 5 letter T gives 2 and anything else gives 1. The early return keeps column 5
			// away from the kind-5 rules, which handle all other kind-23 columns.
			if (index == 5) {
				String text = core.getColumn(index, warnings).getText(-1, drdaConnection.exceptions);
				rs = statement.connection.newInteger();
				if (text.equalsIgnoreCase("T")) {
					rs.setInt(2);
				} else {
					rs.setInt(1);
				}
				return rs;
			}
			// fall through
		case 5:
			// With privilege support, column 1 is reported as SQL null; column 2 is trimmed when
			// present.
			if (index == 1) {
				if (drdaConnection.supportsPrivileges()) {
					rs = statement.connection.newString();
					rs.setNull();
				}
			}
			if (index == 2) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			break;
		case 24:
			// Per-row setup reads the type name from column 7 and uses column 10 as the scale
			// source; the kind-6 rules reached by fall-through run the same setup on the same flag
			// with the same inputs.
			if (rowAdvanced) {
				cursorName = core.getColumn(7, warnings).getText(-1, exceptions).trim();
				setColumnTypeInfo(cursorName, 10);
			}
			if (index == 4 && drdaConnection.serverVersion == 3) {
				if (core.getColumn(index, warnings).getText(-1, exceptions).length() == 0) {
					rs = statement.connection.newString();
					rs.setString("RETURN_TYPE");
				}
			} else if (index == 5) {
				String text = core.getColumn(index, warnings).getText(-1, drdaConnection.exceptions).trim();
				if (text.equalsIgnoreCase("P")) {
					rs = statement.connection.newInteger();
					rs.setInt(1);
					rowScrollIndex = 1;
				} else if (text.equalsIgnoreCase("C")) {
					rs = statement.connection.newInteger();
					rs.setInt(4);
					rowScrollIndex = 4;
				} else if (text.equalsIgnoreCase("O")) {
					rs = statement.connection.newInteger();
					rs.setInt(3);
					rowScrollIndex = 3;
				} else if (text.equalsIgnoreCase("B")) {
					rs = statement.connection.newInteger();
					rs.setInt(2);
					rowScrollIndex = 2;
				} else if (text.equalsIgnoreCase("R")) {
					rs = statement.connection.newInteger();
					if (drdaConnection.serverVersion == 8) {
						DB2Value column = core.getColumn(18, warnings);
						if (column.getText(-1, exceptions).equalsIgnoreCase("T")) {
							rs.setInt(5);
							rowScrollIndex = 5;
						} else {
							rs.setInt(4);
							rowScrollIndex = 4;
						}
					} else {
						rs.setInt(5);
					}
				}
				break;
			} else if (index == 15 && drdaConnection.serverVersion == 8) {
				if (core.getColumn(4, warnings).getText(-1, exceptions).compareTo("RETURN_TYPE") == 0) {
					rs = statement.connection.newInteger();
					rs.setInt(0);
					return rs;
				}
				if (rowScrollIndex == 5) {
					int offset = core.getColumn(19, warnings).getNumber(exceptions);
					rs = statement.connection.newInteger();
					rs.setInt(core.getColumn(index, warnings).getNumber(exceptions) - offset);
				}
			}
			// fall through
		case 6:
			if (rowAdvanced) {
				cursorName = core.getColumn(7, warnings).getText(-1, exceptions).trim();
				setColumnTypeInfo(cursorName, 10);
			}
			// With routine support, column 1 is returned as SQL null at once, skipping every later
			// rule.
			if (index == 1 && drdaConnection.supportsRoutines()) {
				rs = statement.connection.newString();
				rs.setNull();
				return rs;
			}
			if (index == 2) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			if (index == 4 || index == 7) {
				DB2Value column = core.getColumn(index, warnings);
				if (!column.isNull()) {
					String text = column.getText(-1, drdaConnection.exceptions).trim();
					rs = statement.connection.newString();
					rs.setString(text);
				}
			}
			// Column 6 reports the JDBC type code from row setup.
			if (index == 6) {
				rs = drdaConnection.implConn.newInteger();
				rs.setInt(rowIndex);
			}
			// Column 8 prefers the cached timestamp size; otherwise it takes fixed sizes by
			// type-name prefix. TIMESTAMP is tested before TIME because TIME is a prefix of
			// TIMESTAMP, so this order decides between 26 and 8.
			if (index == 8) {
				if (cachedIndex != -1) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(cachedIndex);
				} else {
					if (cursorName.indexOf("INTEGER") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(10);
					} else if (cursorName.indexOf("SMALLINT") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(5);
					} else if (cursorName.indexOf("TIMESTAMP") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(26);
					} else if (cursorName.indexOf("TIME") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(8);
					} else if (cursorName.indexOf("DATE") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(10);
					} else if (cursorName.indexOf("DOUBLE") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(53);
					} else if (cursorName.indexOf("REAL") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(24);
					} else if (cursorName.indexOf("BIGINT") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(19);
					}
				}
			}
			// Column 9 is 16 for TIMESTAMP and 6 for TIME and DATE; for DECIMAL it is the
			// precision from column 8 plus 2, so 10 becomes 12.
			if (index == 9) {
				if (cursorName.indexOf("TIMESTAMP") == 0) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(16);
				} else if (cursorName.indexOf("TIME") == 0) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(6);
				} else if (cursorName.indexOf("DATE") == 0) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(6);
				} else if (cursorName.indexOf("DECIMAL") == 0) {
					DB2Value column = core.getColumn(8, warnings);
					rs = drdaConnection.implConn.newInteger();
					int precision = column.getNumber(exceptions);
					rs.setInt(precision + 2);
				}
			}
			// Server version 3 reports 2 in column 11 for DOUBLE and REAL.
			if (index == 11) {
				if (drdaConnection.serverVersion == 3) {
					if (cursorName.indexOf("DOUBLE") == 0 || cursorName.indexOf("REAL") == 0) {
						rs = drdaConnection.implConn.newInteger();
						rs.setInt(2);
					}
				}
			}
			// Column 10 takes the cached scale when row setup set one; otherwise the raw value is
			// returned.
			if (index == 10) {
				if (cachedRow != -1) {
					rs = drdaConnection.implConn.newInteger();
					rs.setInt(cachedRow);
				}
			}
			// On version 8, column 5 text IN, INOUT and OUT gives 1, 2 and 4, and anything else
			// gives 0. Column 12 NO, YES and anything else gives 0, 1 and 2.
			if (drdaConnection.serverVersion == 8) {
				if (index == 5) {
					rs = statement.connection.newInteger();
					DB2Value column = core.getColumn(index, warnings);
					if (column.getText(-1, exceptions).equalsIgnoreCase("IN")) {
						rs.setInt(1);
					} else if (column.getText(-1, exceptions).equalsIgnoreCase("INOUT")) {
						rs.setInt(2);
					} else if (column.getText(-1, exceptions).equalsIgnoreCase("OUT")) {
						rs.setInt(4);
					} else {
						rs.setInt(0);
					}
				}
			}
			if (drdaConnection.serverVersion == 8) {
				if (index == 12) {
					rs = statement.connection.newInteger();
					DB2Value column = core.getColumn(index, warnings);
					if (column.getText(-1, exceptions).equalsIgnoreCase("NO")) {
						rs.setInt(0);
					} else if (column.getText(-1, exceptions).equalsIgnoreCase("YES")) {
						rs.setInt(1);
					} else {
						rs.setInt(2);
					}
				}
			}
			// Column 14 null or empty text is reported as SQL null rather than as an empty string.
			if (index == 14) {
				String text = core.getColumn(index, warnings).getText(-1, exceptions);
				if (text == null) {
					rs = statement.connection.newString();
					rs.setNull();
				} else if (text.length() == 0) {
					rs = statement.connection.newString();
					rs.setNull();
				}
			}
			break;
		default:
			break;
		}
		
		// Any column that no rule claimed is read raw, at the index left after any kind-7 shift or
		// kind-15 swap.
		if (rs == null) {
			rs = core.getColumn(index, warnings);
		}
		return rs;
	}

	/**
	 * Sets rowIndex to a JDBC type code and, for timestamps, sets cachedIndex (size) and cachedRow
	 * (scale), which the column rules read; -1 means no override. scaleColumn is the server column
	 * holding the fractional-second scale. The prefix rewrites test typeName but later checks use
	 * cursorName, so callers pass cursorName itself.
	 */
	void setColumnTypeInfo(String typeName, int scaleColumn) throws SQLException {
		boolean hasTimeFormat = drdaConnection.timeFormat != null;
		cachedIndex = -1;
		cachedRow = -1;
		if (typeName.indexOf("TIMESTMP") == 0) {
			cursorName = "TIMESTAMP";
		} else if (typeName.indexOf("TIMESTZ") == 0) {
			cursorName = "TIMESTAMP WITH TIME ZONE";
		}

		// For version 8 at release 7 mod 2 or later, or any server at release 10 or later, the
		// scale is read per row. The size is 19 for scale 0 and 20 plus scale otherwise, so scale
		// 6 gives 26. A scale above 9 becomes VARCHAR with scale 0 when timestampScaleGT9Behavior
		// is VARCHAR, so scale 12 gives size 32. Older servers get a fixed 26 and 6.
		if (cursorName.equals("TIMESTAMP")) {
			if ((drdaConnection.serverVersion == 8
					&& (drdaConnection.versionRelease > 7
							|| (drdaConnection.versionRelease == 7 && drdaConnection.versionMod >= 2)))
					|| drdaConnection.versionRelease >= 10) {
				int scale = core.getColumn(scaleColumn, warnings).getNumber(exceptions);
				if (scale > 9 && "VARCHAR".equals(drdaConnection.implConn.timestampScaleGT9Behavior)) {
					rowIndex = Types.VARCHAR;
					cachedIndex = (20 + scale);
					cachedRow = 0;
				} else {
					rowIndex = Types.TIMESTAMP;
					if (scale == 0) {
						cachedIndex = 19;
					} else {
						cachedIndex = (20 + scale);
					}
					cachedRow = scale;
				}
			} else {
				rowIndex = Types.TIMESTAMP;
				cachedIndex = 26;
				cachedRow = 6;
			}
		} else if (cursorName.equals("TIMESTAMP WITH TIME ZONE")) {
			int scale = core.getColumn(scaleColumn, warnings).getNumber(exceptions);
			if (((DB2ImplConnection) statement.connection).fetchTSWTZasTimestamp && scale <= 12) {
				rowIndex = Types.TIMESTAMP;
				if (scale == 0) {
					cachedIndex = 25;
				} else {
					cachedIndex = (26 + scale);
				}
				cachedRow = scale;
			} else {
				rowIndex = Types.VARCHAR;
				if (scale == 0) {
					cachedIndex = 25;
				} else {
					cachedIndex = (26 + scale);
				}
				cachedRow = 0;
			}
		} else {
			rowIndex = core.typeTable.resolveType(cursorName, hasTimeFormat);
		}
	}

}

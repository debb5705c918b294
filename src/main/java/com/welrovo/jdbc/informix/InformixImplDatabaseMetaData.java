package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbc.informix.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * What the login and the version query told of the server: database, server info, version; the
 * catalog calls, as queries on the server's system catalog (systables, syscolumns,
 * sysconstraints, sysindexes).
 */
public class InformixImplDatabaseMetaData extends BaseDatabaseMetaData
{
  public String databaseName = "";
  public String serverInfo = "";

  public InformixImplDatabaseMetaData ()
  {
    productName = "Informix Dynamic Server";
  }

  /** syscolumns.coltype (without the NOT NULL flag 256): its JDBC type and name (as InformixColumn gives them), its size (else collength). */
  private static final Object[][] COLUMN_TYPES = {
    {0, Types.CHAR, "char", null}, {1, Types.SMALLINT, "smallint", "5"}, {2, Types.INTEGER, "integer", "10"},
    {3, Types.FLOAT, "float", "15"}, {4, Types.REAL, "smallfloat", "7"}, {5, Types.DECIMAL, "decimal", "trunc(c.collength / 256)"},
    {6, Types.INTEGER, "serial", "10"}, {7, Types.DATE, "date", "10"}, {8, Types.DECIMAL, "money", "trunc(c.collength / 256)"},
    {10, Types.TIMESTAMP, "datetime", "trunc(c.collength / 256)"}, {11, Types.LONGVARBINARY, "byte", null},
    {12, Types.LONGVARCHAR, "text", null}, {13, Types.VARCHAR, "varchar", "mod(c.collength, 256)"}, {15, Types.NCHAR, "nchar", null},
    {16, Types.NVARCHAR, "nvarchar", "mod(c.collength, 256)"}, {17, Types.BIGINT, "int8", "19"}, {18, Types.BIGINT, "serial8", "19"},
    {40, Types.LONGVARCHAR, "lvarchar", null}, {45, Types.BIT, "boolean", "1"}, {52, Types.BIGINT, "bigint", "19"},
    {53, Types.BIGINT, "bigserial", "19"}};

  /** A CASE on the column's type code giving column k of COLUMN_TYPES; BLOB and CLOB are coltype 41 by extended_id. */
  private static String typeCase (int k, String blob, String clob, String other)
  {
    // mod 256 removes the NOT NULL flag: coltype 258 gives 2, an integer.
    StringBuilder sb = new StringBuilder ("case mod(c.coltype, 256)");
    // Entries with a null in column k get no branch and fall to the else, which gives other. For k
    // 2 the name is quoted as a string literal; columns 1 and 3 go in as SQL text.
    for (Object[] t : COLUMN_TYPES)
      if (t[k] != null)
        sb.append (" when ").append (t[0]).append (" then ").append (k == 2 ? "'" + t[k] + "'" : t[k]);
    // coltype 41 with any other extended_id, and any code not in the table, also give other.
    return sb.append (" when 41 then case c.extended_id when 10 then ").append (blob).append (" when 11 then ").append (clob)
      .append (" else ").append (other).append (" end else ").append (other).append (" end").toString ();
  }

  /** Runs a catalog query with its parameters; its rows are read by nextMetaDataRow. */
  private static ResultSet query (BaseConnection connection, String sql, String... params) throws SQLException
  {
    PreparedStatement ps = connection.prepareStatement (sql);
    // Parameters bind 1-based in the order given, so the order must match the ? marks in sql.
    for (int i = 0; i < params.length; i++)
      ps.setString (i + 1, params[i]);
    ((InformixImplStatement) implStatement (ps)).metaDataRequest = 1;
    // With closeOnCompletion the statement closes together with the returned result set, which the
    // caller closes.
    ps.closeOnCompletion ();
    return ps.executeQuery ();
  }

  /**
   * The tables and views of the database, from systables: user tables have tabid 100 and up, the
   * catalog's own tables (tabtype 'T' below 100) are of type SYSTEM TABLE.
   */
  @Override
  public ResultSet getTables (BaseConnection connection, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    // Two pattern parameters come first, then one parameter per requested type.
    String[] params = new String[2 + (types == null ? 0 : types.length)];
    // A null pattern becomes %, which matches every name.
    params[0] = tableNamePattern == null ? "%" : tableNamePattern;
    params[1] = schemaPattern == null ? "%" : schemaPattern;
    String type = "case when tabid < 100 then 'SYSTEM TABLE' when tabtype = 'V' then 'VIEW' else 'TABLE' end";
    StringBuilder typeList = new StringBuilder ();
    // Builds " and <type> in (?, ?)" for two types. Null or an empty array adds no type filter.
    for (int i = 2; i < params.length; i++)
    {
      params[i] = types[i - 2];
      // The closing parenthesis goes after the last type only.
      typeList.append (i == 2 ? " and " + type + " in (?" : ", ?").append (i == params.length - 1 ? ")" : "");
    }
    // The parameter order is table name, then owner, then types. Rows are ordered by table name
    // alone (column 3), and table_cat is always empty.
    return query (connection,
      "select '' as table_cat, owner as table_schem, tabname as table_name, " + type + " as table_type, '' as remarks "
        + "from systables where (tabid >= 100 or tabtype = 'T') and tabname like ? and owner like ?" + typeList + " order by 3",
      params);
  }

  /** The columns of the tables, from syscolumns: the type code gives the JDBC type, collength the size. */
  @Override
  public ResultSet getColumns (BaseConnection connection, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    // Collength 4098 (16*256+2) of a decimal gives size 16 and decimal_digits 2. coltype 256 and
    // up means NOT NULL, so nullable is 0 and is_nullable NO. The binding order is table, owner,
    // column, not the order of the method's parameters. order by 17 is ordinal_position.
    return query (connection,
      "select '' as table_cat, t.owner as table_schem, t.tabname as table_name, c.colname as column_name, "
        + typeCase (1, "" + Types.BLOB, "" + Types.CLOB, "" + Types.OTHER) + " as data_type, "
        + typeCase (2, "'blob'", "'clob'", "'udt'") + " as type_name, "
        + typeCase (3, "c.collength", "c.collength", "c.collength") + " as column_size, cast(null as integer) as buffer_length, "
        + "case when mod(c.coltype, 256) in (5, 8) then mod(c.collength, 256) end as decimal_digits, 10 as num_prec_radix, "
        + "case when c.coltype >= 256 then 0 else 1 end as nullable, '' as remarks, cast(null as varchar(1)) as column_def, "
        + "cast(null as integer) as sql_data_type, cast(null as integer) as sql_datetime_sub, "
        + "cast(null as integer) as char_octet_length, c.colno as ordinal_position, "
        + "case when c.coltype >= 256 then 'NO' else 'YES' end as is_nullable, cast(null as varchar(1)) as scope_catalog, "
        + "cast(null as varchar(1)) as scope_schema, cast(null as varchar(1)) as scope_table, "
        + "cast(null as smallint) as source_data_type, "
        + "case when mod(c.coltype, 256) in (6, 18, 53) then 'YES' else 'NO' end as is_autoincrement, 'NO' as is_generatedcolumn "
        + "from systables t, syscolumns c where c.tabid = t.tabid and t.tabname like ? and t.owner like ? and c.colname like ? "
        + "order by 2, 3, 17",
      tableNamePattern == null ? "%" : tableNamePattern, schemaPattern == null ? "%" : schemaPattern,
      columnNamePattern == null ? "%" : columnNamePattern);
  }

  /** The columns of the table's primary key: its constraint (sysconstraints) names the index whose parts (sysindexes) are the columns. */
  @Override
  public ResultSet getPrimaryKeys (BaseConnection connection, String schema, String table) throws SQLException
  {
    // key_seq is the number of the index part holding the column: a column in i.part2 gets 2. Only
    // parts 1 to 16 are read.
    StringBuilder seq = new StringBuilder ("case c.colno"), parts = new StringBuilder ();
    for (int p = 1; p <= 16; p++)
    {
      seq.append (" when i.part").append (p).append (" then ").append (p);
      parts.append (p == 1 ? "" : ", ").append ("i.part").append (p);
    }
    // The table name is matched with =, not like; only the schema takes a pattern. Rows are
    // ordered by column name (4), not by key_seq.
    return query (connection,
      "select '' as table_cat, t.owner as table_schem, t.tabname as table_name, c.colname as column_name, "
        + seq + " end as key_seq, s.constrname as pk_name "
        + "from systables t, sysconstraints s, sysindexes i, syscolumns c "
        + "where s.tabid = t.tabid and s.constrtype = 'P' and i.idxname = s.idxname and i.tabid = t.tabid "
        + "and c.tabid = t.tabid and c.colno in (" + parts + ") and t.tabname = ? and t.owner like ? order by 4",
      table, schema == null ? "%" : schema);
  }

  /**
   * The next row of a catalog query: character columns come padded to their width from the
   * server, so their data is trimmed.
   */
  static boolean nextMetaDataRow (InformixImplResultSet rs) throws SQLException, SQLIException
  {
    SQLISession cursor = rs.cursor;
    if (!cursor.fetch ())
    {
      // The result set is flagged as done before false is returned.
      rs.metaDataReturned = true;
      return false;
    }
    cursor.buildRow ();
    // Columns are 1-based. Only String data of typeCode 0 is trimmed, and trim also removes
    // leading blanks and control characters.
    for (int i = 1; i <= cursor.columns.count (0); i++)
    {
      InformixColumn c = (InformixColumn) cursor.columns.getColumn (i);
      if (c.data instanceof String && c.typeCode == 0)
        c.data = ((String) c.data).trim ();
    }
    return true;
  }
}

/*
 * Implements JDBC DatabaseMetaData for a PostgreSQL connection by reading the pg_catalog system
 * tables. Most catalog methods build one SQL statement and pass it with its arguments to query, so
 * the server does the filtering, joining and ordering. getColumns and getTypeInfo instead read a
 * catalog query row by row, work out JDBC type codes, sizes and flags in Java, and package the
 * string rows through connection.rows with fixed column names and types. Product and version data
 * come from the connection. Metadata with no catalog query here is returned as an empty result
 * carrying the JDBC column labels, built by empty.
 */
package com.welrovo.jdbc.postgresql.postcore;

import com.welrovo.jdbc.postgresql.base.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Database metadata read from the PostgreSQL system catalogs (pg_catalog). Name patterns and
 * names go to the server as parameters.
 */
public class PostcoreDatabaseMetaData extends BaseDatabaseMetaData
{
  /**
   * Kept typed as PostcoreConnection so the server-version, feature-check and rows calls below
   * need no cast.
   */
  protected final PostcoreConnection connection;

  public PostcoreDatabaseMetaData(PostcoreConnection connection) throws SQLException
  {
    super(connection);
    this.connection = connection;
  }

  @Override
  public String getDatabaseProductName()
  {
    return connection.getDriver().getBaseName();
  }

  @Override
  public String getDatabaseProductVersion()
  {
    return connection.getServerVersion();
  }

  @Override
  public int getDatabaseMajorVersion()
  {
    return connection.getServerMajorVersion();
  }

  /**
   * Reads the digits right after the first dot, e.g. "14.5" gives dot 2, end 4, result 5, and
   * "9.6.3" gives 6; a version with no dot, such as "16beta1", gives 0.
   */
  @Override
  public int getDatabaseMinorVersion()
  {
    String v = connection.getServerVersion();
    int dot = v.indexOf('.');
    if (dot < 0) return 0;
    int end = dot + 1;
    while (end < v.length() && Character.isDigit(v.charAt(end))) end++;
    // The equality check covers a dot followed by no digit, e.g. "10.", where parseInt on the
    // empty substring would throw NumberFormatException.
    return end == dot + 1 ? 0 : Integer.parseInt(v.substring(dot + 1, end));
  }

  @Override
  public String getSQLKeywords()
  {
    // Fixed lists, not read from the server, so every server version gets the same answer from
    // these five methods.
    return "ANALYSE,ANALYZE,ARRAY,ASYMMETRIC,BINARY,CONCURRENTLY,DO,FREEZE,ILIKE,ISNULL,LIMIT,NOTNULL,OFFSET,PLACING,RETURNING,SIMILAR,VARIADIC,VERBOSE,WINDOW";
  }

  @Override
  public String getNumericFunctions()
  {
    return "abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,log10,mod,pi,power,radians,round,sign,sin,sqrt,tan,truncate";
  }

  @Override
  public String getStringFunctions()
  {
    return "ascii,char,concat,lcase,left,length,ltrim,repeat,rtrim,space,substring,ucase,replace";
  }

  @Override
  public String getSystemFunctions()
  {
    return "database,ifnull,user";
  }

  @Override
  public String getTimeDateFunctions()
  {
    return "curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear,hour,minute,month,monthname,now,quarter,second,week,year";
  }

  /**
   * Maps relkind to a JDBC table type label. Schemas named pg_ followed by anything (the doubled
   * backslash reaches SQL as \_, LIKE's default escape, so the underscore is literal), and
   * information_schema, get SYSTEM labels for kinds r, v and i only. Any other kind in those
   * schemas, and any kind not listed elsewhere, yields NULL, which getTables drops.
   */
  private static final String TABLE_TYPE =
      "CASE WHEN n.nspname LIKE 'pg\\_%' OR n.nspname = 'information_schema' THEN "
      + "CASE c.relkind WHEN 'r' THEN 'SYSTEM TABLE' WHEN 'v' THEN 'SYSTEM VIEW' WHEN 'i' THEN 'SYSTEM INDEX' END "
      + "ELSE CASE c.relkind WHEN 'r' THEN 'TABLE' WHEN 'p' THEN 'PARTITIONED TABLE' WHEN 'v' THEN 'VIEW' "
      + "WHEN 'm' THEN 'MATERIALIZED VIEW' WHEN 'S' THEN 'SEQUENCE' WHEN 'f' THEN 'FOREIGN TABLE' WHEN 'i' THEN 'INDEX' END END";

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException
  {
    // Joined with commas here and split back with string_to_array in SQL, e.g. {"TABLE","VIEW"}
    // becomes "TABLE,VIEW". A null array leaves typeList null, which turns the type filter off.
    String typeList = types == null ? null : String.join(",", types);
    // The derived table lets the outer WHERE and ORDER BY use the TABLE_TYPE alias. typeList is
    // bound twice, once for the null test and once for the ANY match, in the same order as the
    // markers.
    return query("SELECT * FROM (SELECT NULL::text AS \"TABLE_CAT\", n.nspname AS \"TABLE_SCHEM\", c.relname AS \"TABLE_NAME\", "
        + TABLE_TYPE + " AS \"TABLE_TYPE\", d.description AS \"REMARKS\", NULL::text AS \"TYPE_CAT\", "
        + "NULL::text AS \"TYPE_SCHEM\", NULL::text AS \"TYPE_NAME\", NULL::text AS \"SELF_REFERENCING_COL_NAME\", "
        + "NULL::text AS \"REF_GENERATION\" FROM pg_catalog.pg_class c "
        + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
        + "LEFT JOIN pg_catalog.pg_description d ON d.objoid = c.oid AND d.objsubid = 0 "
        + "AND d.classoid = 'pg_catalog.pg_class'::regclass "
        + "WHERE n.nspname LIKE ? AND c.relname LIKE ?) t "
        + "WHERE \"TABLE_TYPE\" IS NOT NULL AND (?::text IS NULL OR \"TABLE_TYPE\" = ANY (string_to_array(?::text, ','))) "
        + "ORDER BY \"TABLE_TYPE\", \"TABLE_SCHEM\", \"TABLE_NAME\"",
        pattern(schemaPattern), pattern(tableNamePattern), typeList, typeList);
  }

  @Override
  public ResultSet getSchemas() throws SQLException
  {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    // Leaves out the TOAST schema and the per-session temporary and temporary-TOAST schemas; the
    // underscores are escaped so they match literally.
    return query("SELECT nspname AS \"TABLE_SCHEM\", NULL::text AS \"TABLE_CATALOG\" FROM pg_catalog.pg_namespace "
        + "WHERE nspname <> 'pg_toast' AND nspname NOT LIKE 'pg\\_temp\\_%' AND nspname NOT LIKE 'pg\\_toast\\_temp\\_%' "
        + "AND nspname LIKE ? ORDER BY 1", pattern(schemaPattern));
  }

  @Override
  public ResultSet getCatalogs() throws SQLException
  {
    // Only databases with datallowconn set are listed.
    return query("SELECT datname AS \"TABLE_CAT\" FROM pg_catalog.pg_database WHERE datallowconn ORDER BY 1");
  }

  @Override
  public ResultSet getTableTypes() throws SQLException
  {
    List<String[]> rows = new ArrayList<>();
    // Alphabetical, and the same labels that TABLE_TYPE can produce, so a caller can pass any of
    // them back to getTables.
    for (String t : new String[] {"FOREIGN TABLE", "INDEX", "MATERIALIZED VIEW", "PARTITIONED TABLE", "SEQUENCE",
        "SYSTEM INDEX", "SYSTEM TABLE", "SYSTEM VIEW", "TABLE", "VIEW"})
    {
      rows.add(new String[] {t});
    }
    return connection.rows(new String[] {"TABLE_TYPE"}, new int[] {Types.VARCHAR}, rows);
  }

  /**
   * Parallel to COLUMN_TYPES by index; each holds 24 entries, and every row built in getColumns
   * must supply its 24 values in this order.
   */
  private static final String[] COLUMN_NAMES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
    "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE",
    "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
    "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
    "IS_GENERATEDCOLUMN"};
  /**
   * Short aliases so the type arrays here and in getTypeInfo stay readable.
   */
  private static final int V = Types.VARCHAR;
  private static final int I = Types.INTEGER;
  private static final int[] COLUMN_TYPES = {V, V, V, V, I, V, I, V, I, I, I, V, V, I, I, I, I, V, V, V, V,
    Types.SMALLINT, V, V};

  /** Size of a column of the given type and modifier, as getColumns reports it. */
  static int[] sizeAndDigits(String type, int typmod)
  {
    // Returns {size, decimal digits} keyed on the type name. The names include serial and
    // bigserial, which getColumns substitutes, and typmod -1 means no modifier, as getTypeInfo
    // passes.
    switch (type)
    {
      case "int2": return new int[] {5, 0};
      case "int4": case "serial": return new int[] {10, 0};
      case "int8": case "bigserial": case "oid": return new int[] {19, 0};
      case "float4": return new int[] {8, 8};
      case "float8": return new int[] {17, 17};
      case "bool": return new int[] {1, 0};
      case "date": return new int[] {13, 0};
      // For the time and timestamp types the modifier is the fractional-second precision itself,
      // with 6 when none was declared.
      case "time": return new int[] {15, typmod < 0 ? 6 : typmod};
      case "timestamp": return new int[] {29, typmod < 0 ? 6 : typmod};
      case "timestamptz": return new int[] {35, typmod < 0 ? 6 : typmod};
      case "numeric":
        // A numeric typmod stores ((precision << 16) | scale) + 4. For numeric(10,2) that is
        // 655366; subtracting 4 gives 655362, whose high half is 10 and low half 2. Unconstrained
        // numeric has typmod -1, below 4, and reports 1000 and 0.
        return typmod < 4 ? new int[] {1000, 0} : new int[] {((typmod - 4) >> 16) & 0xFFFF, (typmod - 4) & 0xFFFF};
      case "varchar": case "bpchar":
        // For varchar(n) and char(n) the typmod is n + 4, so varchar(20) has 24 and reports 20;
        // with no length the size is Integer.MAX_VALUE.
        return new int[] {typmod < 4 ? Integer.MAX_VALUE : typmod - 4, 0};
      case "name": return new int[] {63, 0};
      case "uuid": return new int[] {36, 0};
      default: return new int[] {Integer.MAX_VALUE, 0};
    }
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException
  {
    // The default expression is rendered by pg_get_expr from adbin, or read from adsrc, depending
    // on what the connection reports for this server.
    String def = connection.usesPgGetExprForDefaults() ? "pg_catalog.pg_get_expr(ad.adbin, ad.adrelid)" : "ad.adsrc";
    // When the server lacks the attribute, a literal '' keeps positions 10 and 11 in place, and
    // the empty string later counts as neither identity nor generated.
    String identity = connection.supportsIdentityColumns() ? "a.attidentity::text" : "''";
    String generated = connection.supportsGeneratedColumns() ? "a.attgenerated::text" : "''";
    List<String[]> rows = new ArrayList<>();
    // Result positions: 1 schema, 2 table, 3 column, 4 declared type, 5 typmod, 6 not-null, 7
    // attnum, 8 default, 9 comment, 10 identity, 11 generated, 12 the domain's base type or else
    // the type itself. attnum > 0 skips system columns, and the relkind list keeps tables,
    // partitioned tables, views, materialized views and foreign tables.
    try (ResultSet rs = query("SELECT n.nspname, c.relname, a.attname, t.typname, a.atttypmod, a.attnotnull, a.attnum, "
        + def + ", dsc.description, " + identity + ", " + generated + ", "
        + "CASE WHEN t.typtype = 'd' THEN bt.typname ELSE t.typname END "
        + "FROM pg_catalog.pg_attribute a JOIN pg_catalog.pg_class c ON a.attrelid = c.oid "
        + "JOIN pg_catalog.pg_namespace n ON c.relnamespace = n.oid JOIN pg_catalog.pg_type t ON a.atttypid = t.oid "
        + "LEFT JOIN pg_catalog.pg_type bt ON t.typbasetype = bt.oid "
        + "LEFT JOIN pg_catalog.pg_attrdef ad ON ad.adrelid = a.attrelid AND ad.adnum = a.attnum "
        + "LEFT JOIN pg_catalog.pg_description dsc ON dsc.objoid = c.oid AND dsc.objsubid = a.attnum "
        + "AND dsc.classoid = 'pg_catalog.pg_class'::regclass "
        + "WHERE a.attnum > 0 AND NOT a.attisdropped AND c.relkind IN ('r', 'p', 'v', 'm', 'f') "
        + "AND n.nspname LIKE ? AND c.relname LIKE ? AND a.attname LIKE ? ORDER BY 1, 2, 7",
        pattern(schemaPattern), pattern(tableNamePattern), pattern(columnNamePattern)))
    {
      while (rs.next())
      {
        // The declared name (a domain's own name) feeds TYPE_NAME and the size, while base feeds
        // the JDBC type code.
        String type = rs.getString(4);
        String base = rs.getString(12);
        int typmod = rs.getInt(5);
        String colDef = rs.getString(8);
        String ident = rs.getString(10);
        // A default starting with nextval( marks a sequence-backed column. Such a column, or one
        // with a non-empty identity code, is reported as auto-increment.
        boolean serial = colDef != null && colDef.startsWith("nextval(");
        boolean auto = serial || (ident != null && !ident.isEmpty());
        // Renames int4 and int8 to serial and bigserial for TYPE_NAME only; sizeAndDigits gives
        // them the same 10 and 19 as the integer names.
        if (serial && type.equals("int4")) type = "serial";
        else if (serial && type.equals("int8")) type = "bigserial";
        int jdbc = PostcoreConnection.jdbcType(base);
        int[] size = sizeAndDigits(type, typmod);
        boolean notNull = rs.getBoolean(6);
        String gen = rs.getString(11);
        // Radix is 10 for the NUMERIC and integer JDBC codes and 2 for every other code.
        // CHAR_OCTET_LENGTH repeats the column size. ORDINAL_POSITION is attnum, so numbers once
        // held by dropped columns stay skipped.
        rows.add(new String[] {null, rs.getString(1), rs.getString(2), rs.getString(3), Integer.toString(jdbc), type,
            Integer.toString(size[0]), null, Integer.toString(size[1]),
            jdbc == Types.NUMERIC || jdbc == Types.INTEGER || jdbc == Types.BIGINT || jdbc == Types.SMALLINT ? "10" : "2",
            Integer.toString(notNull ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable),
            rs.getString(9), colDef, null, null, Integer.toString(size[0]), rs.getString(7),
            notNull ? "NO" : "YES", null, null, null, null, auto ? "YES" : "NO",
            gen != null && !gen.isEmpty() ? "YES" : "NO"});
      }
    }
    // Every value is carried as a string and typed by COLUMN_TYPES when the result is built.
    return connection.rows(COLUMN_NAMES, COLUMN_TYPES, rows);
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    // unnest WITH ORDINALITY yields each key column with its 1-based place in the key as KEY_SEQ.
    // The table name must match exactly rather than as a pattern. A null schema matches all
    // schemas, which is why schema is bound twice.
    return query("SELECT NULL::text AS \"TABLE_CAT\", n.nspname AS \"TABLE_SCHEM\", ct.relname AS \"TABLE_NAME\", "
        + "a.attname AS \"COLUMN_NAME\", k.seq::int2 AS \"KEY_SEQ\", ci.relname AS \"PK_NAME\" "
        + "FROM pg_catalog.pg_class ct JOIN pg_catalog.pg_namespace n ON ct.relnamespace = n.oid "
        + "JOIN pg_catalog.pg_index i ON i.indrelid = ct.oid AND i.indisprimary "
        + "JOIN pg_catalog.pg_class ci ON ci.oid = i.indexrelid "
        + "CROSS JOIN LATERAL unnest(i.indkey::int2[]) WITH ORDINALITY AS k(attnum, seq) "
        + "JOIN pg_catalog.pg_attribute a ON a.attrelid = ct.oid AND a.attnum = k.attnum "
        + "WHERE (?::text IS NULL OR n.nspname = ?::text) AND ct.relname = ? ORDER BY 3, 6, 5",
        schema, schema, table);
  }

  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException
  {
    // One row per index key position. attnum 0 marks an expression key, for which pg_get_indexdef
    // with that position returns the expression text; the LEFT JOIN keeps such rows though no
    // attribute matches. TYPE 3 is DatabaseMetaData.tableIndexOther, and CARDINALITY and PAGES
    // come from the index's own reltuples and relpages. When unique is true, only unique indexes
    // pass the filter.
    return query("SELECT NULL::text AS \"TABLE_CAT\", n.nspname AS \"TABLE_SCHEM\", ct.relname AS \"TABLE_NAME\", "
        + "NOT i.indisunique AS \"NON_UNIQUE\", NULL::text AS \"INDEX_QUALIFIER\", ci.relname AS \"INDEX_NAME\", "
        + "3::int2 AS \"TYPE\", k.seq::int2 AS \"ORDINAL_POSITION\", "
        + "CASE WHEN k.attnum = 0 THEN pg_catalog.pg_get_indexdef(ci.oid, k.seq::int, false) ELSE a.attname END AS \"COLUMN_NAME\", "
        + "'A'::text AS \"ASC_OR_DESC\", ci.reltuples::int8 AS \"CARDINALITY\", ci.relpages::int8 AS \"PAGES\", "
        + "pg_catalog.pg_get_expr(i.indpred, i.indrelid) AS \"FILTER_CONDITION\" "
        + "FROM pg_catalog.pg_class ct JOIN pg_catalog.pg_namespace n ON ct.relnamespace = n.oid "
        + "JOIN pg_catalog.pg_index i ON i.indrelid = ct.oid JOIN pg_catalog.pg_class ci ON ci.oid = i.indexrelid "
        + "CROSS JOIN LATERAL unnest(i.indkey::int2[]) WITH ORDINALITY AS k(attnum, seq) "
        + "LEFT JOIN pg_catalog.pg_attribute a ON a.attrelid = ct.oid AND a.attnum = k.attnum "
        + "WHERE (?::text IS NULL OR n.nspname = ?::text) AND ct.relname = ? AND (i.indisunique OR NOT ?::bool) "
        + "ORDER BY 4, 7, 6, 8", schema, schema, table, unique);
  }

  /**
   * Shared by the imported, exported and cross-reference methods. Each argument is bound twice,
   * and a null one switches its filter off.
   */
  private ResultSet keys(String pkSchema, String pkTable, String fkSchema, String fkTable) throws SQLException
  {
    // Filled by String.format with the column name. It maps the action codes to the
    // DatabaseMetaData constants: c to importedKeyCascade 0, r to Restrict 1, n to SetNull 2, d to
    // SetDefault 4, and any other code to NoAction 3.
    String rule = "CASE %s WHEN 'c' THEN 0 WHEN 'r' THEN 1 WHEN 'n' THEN 2 WHEN 'd' THEN 4 ELSE 3 END::int2";
    // unnest over conkey and confkey pairs foreign and referenced attribute numbers by position,
    // with seq as KEY_SEQ. PK_NAME is the index behind the referenced key, kept NULL by the LEFT
    // JOIN if absent. DEFERRABILITY 5, 6 and 7 are initiallyDeferred, initiallyImmediate and
    // notDeferrable. With a foreign-key table given, rows sort by the referenced table, otherwise
    // by the referencing one.
    return query("SELECT NULL::text AS \"PKTABLE_CAT\", pn.nspname AS \"PKTABLE_SCHEM\", pc.relname AS \"PKTABLE_NAME\", "
        + "pa.attname AS \"PKCOLUMN_NAME\", NULL::text AS \"FKTABLE_CAT\", fn.nspname AS \"FKTABLE_SCHEM\", "
        + "fc.relname AS \"FKTABLE_NAME\", fa.attname AS \"FKCOLUMN_NAME\", k.seq::int2 AS \"KEY_SEQ\", "
        + String.format(rule, "con.confupdtype") + " AS \"UPDATE_RULE\", "
        + String.format(rule, "con.confdeltype") + " AS \"DELETE_RULE\", con.conname AS \"FK_NAME\", "
        + "pk.relname AS \"PK_NAME\", CASE WHEN con.condeferrable AND con.condeferred THEN 5 "
        + "WHEN con.condeferrable THEN 6 ELSE 7 END::int2 AS \"DEFERRABILITY\" "
        + "FROM pg_catalog.pg_constraint con "
        + "CROSS JOIN LATERAL unnest(con.conkey, con.confkey) WITH ORDINALITY AS k(fkatt, pkatt, seq) "
        + "JOIN pg_catalog.pg_class fc ON fc.oid = con.conrelid JOIN pg_catalog.pg_namespace fn ON fn.oid = fc.relnamespace "
        + "JOIN pg_catalog.pg_class pc ON pc.oid = con.confrelid JOIN pg_catalog.pg_namespace pn ON pn.oid = pc.relnamespace "
        + "JOIN pg_catalog.pg_attribute fa ON fa.attrelid = fc.oid AND fa.attnum = k.fkatt "
        + "JOIN pg_catalog.pg_attribute pa ON pa.attrelid = pc.oid AND pa.attnum = k.pkatt "
        + "LEFT JOIN pg_catalog.pg_class pk ON pk.oid = con.conindid "
        + "WHERE con.contype = 'f' AND (?::text IS NULL OR pn.nspname = ?::text) AND (?::text IS NULL OR pc.relname = ?::text) "
        + "AND (?::text IS NULL OR fn.nspname = ?::text) AND (?::text IS NULL OR fc.relname = ?::text) "
        + "ORDER BY " + (fkTable != null ? "2, 3, 9" : "6, 7, 9"),
        pkSchema, pkSchema, pkTable, pkTable, fkSchema, fkSchema, fkTable, fkTable);
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
  {
    // Keys declared on the given table, matched on the referencing side.
    return keys(null, null, schema, table);
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
  {
    // Keys in other tables that point at the given table, matched on the referenced side.
    return keys(schema, table, null, null);
  }

  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
  {
    return keys(parentSchema, parentTable, foreignSchema, foreignTable);
  }

  @Override
  public ResultSet getTypeInfo() throws SQLException
  {
    List<String[]> rows = new ArrayList<>();
    // Base types in pg_catalog, leaving out names that start with a literal underscore, the array
    // types.
    try (ResultSet rs = query("SELECT t.typname FROM pg_catalog.pg_type t "
        + "JOIN pg_catalog.pg_namespace n ON t.typnamespace = n.oid "
        + "WHERE n.nspname = 'pg_catalog' AND t.typtype = 'b' AND t.typname NOT LIKE '\\_%' ORDER BY 1"))
    {
      while (rs.next())
      {
        String name = rs.getString(1);
        int jdbc = PostcoreConnection.jdbcType(name);
        // -1 asks for the no-modifier sizes, e.g. numeric 1000, varchar Integer.MAX_VALUE and
        // timestamp 29.
        int[] size = sizeAndDigits(name, -1);
        // Types whose literals are written in quotes get ' as prefix and suffix; the rest get null
        // for both.
        boolean quoted = jdbc == Types.VARCHAR || jdbc == Types.CHAR || jdbc == Types.DATE || jdbc == Types.TIME
            || jdbc == Types.TIMESTAMP || jdbc == Types.OTHER;
        boolean numeric = jdbc == Types.NUMERIC || jdbc == Types.INTEGER || jdbc == Types.BIGINT
            || jdbc == Types.SMALLINT || jdbc == Types.REAL || jdbc == Types.DOUBLE;
        // 18 values per row in the order of the names below. Boolean columns hold "true" or
        // "false" text, MAXIMUM_SCALE is 1000 for numeric alone, and NUM_PREC_RADIX is 10 for
        // numeric types and null otherwise.
        rows.add(new String[] {name, Integer.toString(jdbc), Integer.toString(size[0]), quoted ? "'" : null,
            quoted ? "'" : null, null, Integer.toString(DatabaseMetaData.typeNullable),
            Boolean.toString(jdbc == Types.VARCHAR || jdbc == Types.CHAR), Integer.toString(DatabaseMetaData.typeSearchable),
            Boolean.toString(!numeric), "false", "false", name, "0", name.equals("numeric") ? "1000" : "0", null, null,
            numeric ? "10" : null});
      }
    }
    // Local aliases so the 18-entry type array below lines up with its names.
    int B = Types.BIT;
    int S = Types.SMALLINT;
    return connection.rows(new String[] {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX",
        "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE",
        "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
        "NUM_PREC_RADIX"}, new int[] {V, I, I, V, V, V, S, B, S, B, B, B, V, S, S, I, I, I}, rows);
  }

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    // PROCEDURE_TYPE is 1 (procedureNoResult) for functions returning void and 2
    // (procedureReturnsResult) otherwise. Appending the oid to SPECIFIC_NAME keeps overloads with
    // the same name apart.
    return query("SELECT NULL::text AS \"PROCEDURE_CAT\", n.nspname AS \"PROCEDURE_SCHEM\", p.proname AS \"PROCEDURE_NAME\", "
        + "NULL::text AS \"RESERVED1\", NULL::text AS \"RESERVED2\", NULL::text AS \"RESERVED3\", "
        + "d.description AS \"REMARKS\", CASE WHEN p.prorettype = 'pg_catalog.void'::regtype THEN 1 ELSE 2 END::int2 AS \"PROCEDURE_TYPE\", "
        + "p.proname || '_' || p.oid AS \"SPECIFIC_NAME\" FROM pg_catalog.pg_proc p "
        + "JOIN pg_catalog.pg_namespace n ON p.pronamespace = n.oid "
        + "LEFT JOIN pg_catalog.pg_description d ON d.objoid = p.oid AND d.objsubid = 0 "
        + "WHERE n.nspname LIKE ? AND p.proname LIKE ? ORDER BY 2, 3, 9",
        pattern(schemaPattern), pattern(procedureNamePattern));
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
  {
    // FUNCTION_TYPE is 2 (functionReturnsTable) for set-returning functions and 1
    // (functionNoTable) otherwise.
    return query("SELECT NULL::text AS \"FUNCTION_CAT\", n.nspname AS \"FUNCTION_SCHEM\", p.proname AS \"FUNCTION_NAME\", "
        + "d.description AS \"REMARKS\", CASE WHEN p.proretset THEN 2 ELSE 1 END::int2 AS \"FUNCTION_TYPE\", "
        + "p.proname || '_' || p.oid AS \"SPECIFIC_NAME\" FROM pg_catalog.pg_proc p "
        + "JOIN pg_catalog.pg_namespace n ON p.pronamespace = n.oid "
        + "LEFT JOIN pg_catalog.pg_description d ON d.objoid = p.oid AND d.objsubid = 0 "
        + "WHERE n.nspname LIKE ? AND p.proname LIKE ? ORDER BY 2, 3, 6",
        pattern(schemaPattern), pattern(functionNamePattern));
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
      String columnNamePattern)
  {
    // No rows, only the JDBC column labels, so a caller reading columns by name still finds each
    // one; the remaining methods follow the same pattern.
    return empty("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE",
        "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE",
        "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
      String columnNamePattern)
  {
    return empty("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE",
        "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME");
  }

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
  {
    return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE",
        "IS_GRANTABLE");
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
  {
    return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE");
  }

  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
  {
    // getBestRowIdentifier and getVersionColumns share this eight-column layout.
    return empty("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
        "PSEUDO_COLUMN");
  }

  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table)
  {
    return empty("SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
        "PSEUDO_COLUMN");
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
  {
    return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE");
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
  {
    return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME");
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
  {
    return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME");
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
      String attributeNamePattern)
  {
    return empty("TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE",
        "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
        "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
        "SOURCE_DATA_TYPE");
  }

  @Override
  public ResultSet getClientInfoProperties()
  {
    return empty("NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION");
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern)
  {
    return empty("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE",
        "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE");
  }
}

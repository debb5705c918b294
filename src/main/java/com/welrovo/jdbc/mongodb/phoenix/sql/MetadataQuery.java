/*
 * Turns a driver metadata command into a SELECT over an INFORMATION_SCHEMA system table. It also
 * supplies that table's column names, column types and rows, the rows built from the session
 * database's catalog on each call. translate works on the tokens of the command: one position
 * picks the kind and later positions give schema, table and column or type arguments, each added
 * as a condition only when it parses to a value. The compiler's SELECT path uses columnsOf to
 * recognise a system table name and typesOf to type its columns; rowsOf gives the rows.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.types.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's metadata commands (DDMETADATA JDBC 4.0 TABLES 'cat' 'sch' 'tbl' '{TABLE}' ...)
 * as queries over the engine's system tables (INFORMATION_SCHEMA.SYSTEM_TABLES, SYSTEM_COLUMNS,
 * SYSTEM_SCHEMAS, SYSTEM_TABLETYPES, SYSTEM_PRIMARYKEYS), and the rows of those tables, taken
 * from the catalog. The arguments stay the quoted literals the command holds.
 */
final class MetadataQuery {

    private MetadataQuery() {
    }

    /**
     * Column order here must match the order of values in each SYSTEM_TABLES row built by rowsOf,
     * since rows are positional; change both together.
     */
    static final String[] SYSTEM_TABLES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};

    /**
     * Twenty-four names, matching the twenty-four positional values of each SYSTEM_COLUMNS row in
     * rowsOf.
     */
    static final String[] SYSTEM_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
            "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
            "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
            "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
            "IS_GENERATEDCOLUMN"};

    static final String[] SYSTEM_SCHEMAS = {"TABLE_SCHEM", "TABLE_CATALOG", "IS_DEFAULT"};

    static final String[] SYSTEM_TABLETYPES = {"TABLE_TYPE"};

    static final String[] SYSTEM_PRIMARYKEYS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ",
            "PK_NAME"};

    /** the query of a metadata command; called before the request's error handling, so it throws nothing */
    static String translate(String command) {
        // Positions follow the command shape in the class comment: DDMETADATA is at 0 and index 3
        // holds the kind. Index 4, the catalog, is never read; 5 is the schema pattern, 6 the
        // table pattern and 7 the column pattern or type list.
        String[] t = SqlTokenizer.tokenize(command);
        StringBuilder sb = new StringBuilder("SELECT * FROM INFORMATION_SCHEMA.");
        // A command with fewer than four tokens yields "NULL" here, which matches no case and
        // falls to default.
        switch (arg(t, 3)) {
            // rowsOf always puts null in TABLE_CATALOG, so this filter leaves an empty result that
            // still carries the TABLE_CAT column.
            case "CATALOGS" :
                // the engine has no catalogs
                return "SELECT TABLE_CATALOG AS TABLE_CAT FROM INFORMATION_SCHEMA.SYSTEM_SCHEMAS"
                        + " WHERE TABLE_CATALOG IS NOT NULL";
            case "SCHEMAS" :
                // The shared prefix selects every column, but SCHEMAS names two columns, so the
                // builder starts over.
                sb.setLength(0);
                // WHERE 1 = 1 lets each optional condition start with AND whether or not another
                // came before it; the other kinds use the same trick.
                sb.append("SELECT TABLE_SCHEM, TABLE_CATALOG FROM INFORMATION_SCHEMA.SYSTEM_SCHEMAS WHERE 1 = 1");
                condition(sb, " LIKE ", "TABLE_SCHEM", arg(t, 5));
                return sb.append(" ORDER BY TABLE_SCHEM").toString();
            case "TABLETYPES" :
                return sb.append("SYSTEM_TABLETYPES ORDER BY TABLE_TYPE").toString();
            case "TABLES" : {
                sb.append("SYSTEM_TABLES WHERE 1 = 1");
                condition(sb, " LIKE ", "TABLE_SCHEM", arg(t, 5));
                condition(sb, " LIKE ", "TABLE_NAME", arg(t, 6));
                // The raw literal, such as '{TABLE}', is parsed to its text; when that gives null
                // no type filter is added.
                String types = com.welrovo.jdbc.mongodb.phoenix.sql.lib.TokenUtil.parseValue(arg(t, 7));
                if (types != null) {
                    // the list of types is written in brackets: [TABLE,VIEW]
                    sb.append(" AND TABLE_TYPE IN (");
                    // Strips one pair of outer brackets, so '{TABLE,VIEW}' or '[TABLE,VIEW]'
                    // becomes TABLE,VIEW. Only the first character is tested and the last one is
                    // dropped whatever it is. A single-character list is never taken as bracketed.
                    boolean bracketed = types.length() > 1 && (types.charAt(0) == '[' || types.charAt(0) == '{');
                    // An empty bracketed list such as {} splits into one empty name and gives IN
                    // ('').
                    String[] names = (bracketed ? types.substring(1, types.length() - 1) : types).split(",");
                    for (int i = 0; i < names.length; i++) {
                        // Each name is trimmed and its single quotes are doubled before quoting,
                        // so [TABLE, VIEW] gives IN ('TABLE', 'VIEW').
                        sb.append(i == 0 ? "" : ", ").append('\'').append(names[i].trim().replace("'", "''"))
                                .append('\'');
                    }
                    sb.append(')');
                }
                return sb.append(" ORDER BY TABLE_TYPE, TABLE_SCHEM, TABLE_NAME").toString();
            }
            case "COLUMNS" :
                sb.append("SYSTEM_COLUMNS WHERE 1 = 1");
                condition(sb, " LIKE ", "TABLE_SCHEM", arg(t, 5));
                condition(sb, " LIKE ", "TABLE_NAME", arg(t, 6));
                condition(sb, " LIKE ", "COLUMN_NAME", arg(t, 7));
                return sb.append(" ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION").toString();
            case "PRIMARYKEYS" :
                sb.append("SYSTEM_PRIMARYKEYS WHERE 1 = 1");
                // Primary keys match schema and table exactly with =, not as LIKE patterns like
                // the other kinds.
                condition(sb, " = ", "TABLE_SCHEM", arg(t, 5));
                condition(sb, " = ", "TABLE_NAME", arg(t, 6));
                return sb.append(" ORDER BY COLUMN_NAME").toString();
            default :
                // a kind with no system table stays as it is: the compiler refuses it as a
                // statement it does not know, inside the request, as an error result
                return command;
        }
    }

    /** the argument at this place of the command; NULL where the command has none */
    private static String arg(String[] tokens, int i) {
        // A missing position reads as the word NULL, so condition and the type list treat an
        // absent argument like an explicit NULL.
        return i < tokens.length ? tokens[i] : "NULL";
    }

    /** a condition (LIKE a pattern, = a value) on the column for an argument; none for NULL */
    private static void condition(StringBuilder sb, String op, String column, String literal) {
        if (com.welrovo.jdbc.mongodb.phoenix.sql.lib.TokenUtil.parseValue(literal) != null) {
            // The literal goes into the query as written, quotes included; for example, 'T%' for
            // the table argument adds AND TABLE_NAME LIKE 'T%'.
            sb.append(" AND ").append(column).append(op).append(literal);
        }
    }

    /** the columns of a system table, null for a name that is none */
    static String[] columnsOf(String name) {
        // An exact, case-sensitive match on the bare name; the compiler calls this with the name
        // it read after FROM.
        switch (name) {
            case "SYSTEM_TABLES" :
                return SYSTEM_TABLES;
            case "SYSTEM_COLUMNS" :
                return SYSTEM_COLUMNS;
            case "SYSTEM_SCHEMAS" :
                return SYSTEM_SCHEMAS;
            case "SYSTEM_TABLETYPES" :
                return SYSTEM_TABLETYPES;
            case "SYSTEM_PRIMARYKEYS" :
                return SYSTEM_PRIMARYKEYS;
            default :
                return null;
        }
    }

    /** the types of the columns of a system table: integers where JDBC has them, else text */
    static Collator[] typesOf(String[] columns) {
        Collator[] types = new Collator[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Types are chosen by column name alone, not by table, so a name such as KEY_SEQ is an
            // integer wherever it appears. Any name not listed becomes text.
            switch (columns[i]) {
                case "DATA_TYPE" :
                case "COLUMN_SIZE" :
                case "BUFFER_LENGTH" :
                case "DECIMAL_DIGITS" :
                case "NUM_PREC_RADIX" :
                case "NULLABLE" :
                case "SQL_DATA_TYPE" :
                case "SQL_DATETIME_SUB" :
                case "CHAR_OCTET_LENGTH" :
                case "ORDINAL_POSITION" :
                case "KEY_SEQ" :
                    types[i] = Collator.INTEGER;
                    break;
                case "SOURCE_DATA_TYPE" :
                    types[i] = new Collator(Type.SQL_SMALLINT);
                    break;
                case "IS_DEFAULT" :
                    // IS_DEFAULT holds the Boolean that rowsOf builds for each schema.
                    types[i] = new Collator(Type.SQL_BOOLEAN);
                    break;
                default :
                    types[i] = Collator.SQL_VARCHAR;
            }
        }
        return types;
    }

    /** the rows of a system table, from the catalog of the session's database */
    static List<Object[]> rowsOf(Session session, String name) {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Rows are built afresh from the catalog on every call with nothing cached, so a table
        // created since the last call appears.
        SchemaManager catalog = session.database.schemaManager;
        switch (name) {
            case "SYSTEM_TABLETYPES" :
                rows.add(new Object[] {"TABLE"});
                break;
            case "SYSTEM_SCHEMAS" : {
                List<String> names = new ArrayList<String>();
                String current = session.getCurrentSchema().name;
                // The current schema is listed first even when it holds no table. Other schemas
                // follow in the order their first table is met, each once.
                names.add(current);
                for (TableMeta table : catalog.getAllTables()) {
                    String schema = table.getName().getSchemaName();
                    if (schema != null && !names.contains(schema)) {
                        names.add(schema);
                    }
                }
                for (String schema : names) {
                    // TABLE_CATALOG is always null, and IS_DEFAULT is true only for the current
                    // schema.
                    rows.add(new Object[] {schema, null, Boolean.valueOf(schema.equals(current))});
                }
                break;
            }
            case "SYSTEM_TABLES" :
                for (TableMeta table : catalog.getAllTables()) {
                    // Every catalog table is reported with type TABLE, matching the single row of
                    // SYSTEM_TABLETYPES.
                    rows.add(new Object[] {null, table.getName().getSchemaName(), table.getName().name, "TABLE",
                            null, null, null, null, null, null});
                }
                break;
            case "SYSTEM_COLUMNS" :
                for (TableMeta table : catalog.getAllTables()) {
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        ColumnMeta column = table.getColumnAt(i);
                        Collator type = column.getDataType();
                        boolean nullable = column.isNullable();
                        Integer size = Integer.valueOf(type.getJDBCPrecision());
                        // The JDBC precision serves both as COLUMN_SIZE and, for character types,
                        // as CHAR_OCTET_LENGTH. Scale and radix are filled only for numeric types,
                        // ORDINAL_POSITION counts from 1, and NULLABLE 1 pairs with IS_NULLABLE
                        // YES.
                        rows.add(new Object[] {null, table.getName().getSchemaName(), table.getName().name,
                                column.getName(), Integer.valueOf(type.getJdbcType()), type.getTypeName(), size,
                                null, type.isNumber() ? Integer.valueOf(type.getJDBCScale()) : null,
                                type.isNumber() ? Integer.valueOf(type.getPrecisionRadix()) : null,
                                Integer.valueOf(nullable ? 1 : 0), null, null, null, null,
                                type.isCharacter() ? size : null, Integer.valueOf(i + 1), nullable ? "YES" : "NO",
                                null, null, null, null, "NO", "NO"});
                    }
                }
                break;
            case "SYSTEM_PRIMARYKEYS" :
                for (TableMeta table : catalog.getAllTables()) {
                    int[] key = table.getPrimaryKey();
                    // A table whose key is null adds no rows. KEY_SEQ numbers the key columns from
                    // 1 in the table's key order, not by column position.
                    for (int i = 0; key != null && i < key.length; i++) {
                        rows.add(new Object[] {null, table.getName().getSchemaName(), table.getName().name,
                                table.getColumnAt(key[i]).getName(), Integer.valueOf(i + 1), null});
                    }
                }
                break;
            // An unknown name gives an empty list rather than an error.
            default :
        }
        return rows;
    }
}

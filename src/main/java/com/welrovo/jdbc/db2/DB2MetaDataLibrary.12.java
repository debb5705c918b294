package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.ServerInfo;
import com.welrovo.jdbc.db2.util.SqlText;

/**
 * 生成查询 DB2 系统目录的元数据 SQL 语句。
 */
public class DB2MetaDataLibrary {

    /**
     * Catalog name of this connection. While it is null every catalog matches. It is also inlined
     * between quotes as the catalog column of result rows, where a null concatenates as the text
     * null.
     */
    public String db = null;

    public static String unionAll = " UNION ALL ";
    private boolean orderByRequested = false;

    /**
     * Prefix used for every catalog view referenced by the generated SQL.
     */
    private String catalogSchema;

    /**
     * Filters catalog, schema and table by arguments 1 to 3. Rows granted to PUBLIC are always
     * excluded.
     */
    public String getTablePrivilegesSql(MetaDataRequest sql, ServerInfo server) {
        String searchPattern = buildPatternCondition(
                sql,
                new String[] { " AND TRIM(TRAILING FROM TABLE_CAT) ",
                        " AND TRIM(TRAILING FROM TABLE_SCHEM) ",
                        " AND TABLE_NAME " },
                readSearchArgs(sql, 1, 3), new int[] { 1, 2, 3 });

        // release comes after buildPatternCondition because that method still reads pattern flags
        // from the request. The same order holds in every method below.
        sql.release();

        String query = "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE"
                + " FROM "
                + catalogSchema
                + ".SQLTABLEPRIVILEGES"
                + " WHERE GRANTEE <> 'PUBLIC' "
                + searchPattern
                + "ORDER BY 1,2,3,6 FOR FETCH ONLY";

        return query;
    }

    /**
     * Argument 1 is the scope and argument 12 the nullable flag. Schema and table names come from
     * arguments 10 and 11. The first selected column is the scope constant, which ORDER BY 1 sorts
     * on.
     */
    public String getBestRowIdentifierSql(MetaDataRequest sql, ServerInfo server) {
        server.check();

        String[] tableSchemas = new String[] { " TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " TABLE_NAME " };

        String[] tableSchemasIndex = new String[] { " TRIM(TRAILING FROM CT.TABLE_SCHEMA) ",
                " CT.TABLE_NAME " };

        String[] sqlArgs = readSearchArgs(sql, 10, 11);
        int[] pmiList = new int[] { 10, 11 };

        // Get scope and nullable indicator
        int scope = ((Integer) sql.getArgument(1))
                .intValue();
        boolean nullable = ((Boolean) sql.getArgument(12))
                .booleanValue();

        String sql_scope22 = "SELECT 0, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM  "
                + catalogSchema + ".SYSCOLUMNS WHERE ";

        String sql_scope23 = "SELECT 1, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM "
                + " "
                + catalogSchema
                + ".SYSCOLUMNS WHERE IS_NULLABLE = 'N' AND ";

        // 主键和唯一键
        String sql_scope1 = "SELECT 1, CT.COLUMN_NAME, 0, CT.DATA_TYPE, CT.LENGTH, 0, CASE WHEN CT.DATA_TYPE = 'TIMESTAMP' THEN CT.DATETIME_PRECISION ELSE CT.NUMERIC_SCALE END CASE, 1 FROM "
                + catalogSchema
                + ".SYSCOLUMNS CT, "
                + catalogSchema
                + ".SYSKEYS KT, "
                + catalogSchema
                + ".SYSINDEXES IT WHERE KT.INDEX_OWNER = IT.INDEX_OWNER AND KT.INDEX_NAME = IT.INDEX_NAME AND KT.COLUMN_NAME = CT.COLUMN_NAME AND ";

        String sql_scope2 = "SELECT 2, CT.COLUMN_NAME, 0, CT.DATA_TYPE, CT.LENGTH, 0, CASE WHEN CT.DATA_TYPE = 'TIMESTAMP' THEN CT.DATETIME_PRECISION ELSE CT.NUMERIC_SCALE END CASE, 1 FROM "
                + catalogSchema
                + ".SYSINDEXES IT, "
                + catalogSchema
                + ".SYSCOLUMNS CT WHERE IT.TABLE_SCHEMA = CT.TABLE_SCHEMA AND IT.TABLE_NAME = CT.TABLE_NAME AND ";

        String tableCondition = buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList);
        String indexCondition = buildPatternCondition(sql, tableSchemasIndex, sqlArgs, pmiList);

        String orderBy = " ORDER BY 1 FOR FETCH ONLY";

        sql.release();

        String query;
        // Nullable columns are included only for scope 0 with nullable set. Every other case
        // starts from NOT NULL columns only.
        if (nullable && scope == 0) {
            query = sql_scope22 + tableCondition;
        } else {
            query = sql_scope23 + tableCondition;
        }
        // Scopes 1 and 2 add key or index columns to the base rows with UNION ALL. Any other scope
        // value returns the base rows alone.
        if (scope == 1) {
            query = query + unionAll + sql_scope1 + indexCondition;
        }
        if (scope == 2) {
            query = query + unionAll + sql_scope2 + indexCondition;
        }
        query += orderBy;

        return query;
    }

    /**
     * Returns NOT NULL columns whose COLUMN_DEFAULT is 'S' or 'U'. It is filtered by schema and
     * table in arguments 10 and 11.
     */
    public String getVersionColumnsSql(MetaDataRequest sql, ServerInfo server) {
        server.check();

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TABLE_NAME " };

        // Check the table catalog
        String catalog = (String) sql.getArgument(1);
        // A catalog naming another database makes this method release the request and return null.
        // A null catalog never does.
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {

                sql.release();
                return null;
            }
        }

        String cat = db;
        // 从第10个变量开始
        String[] sqlArgs = readSearchArgs(sql, 10, 11);

        // PMI list... start from index 10
        int[] pmiList = new int[] { 10, 11 };

        // Build the table schemas/names condition
        String tables = buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList);

        sql.release();

        String sql_scope = "SELECT 0, COLUMN_NAME, 0, DATA_TYPE, LENGTH, 0, CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, 0 FROM "
                + catalogSchema + ".SYSCOLUMNS WHERE IS_NULLABLE = 'N' AND COLUMN_DEFAULT IN ('S', 'U')";

        sql_scope += tables;

        return sql_scope;
    }

    /**
     * Primary key columns are selected by schema and table in arguments 2 and 3, and ordered by
     * schema, table and key position.
     */
    public String getPrimaryKeysSql(MetaDataRequest sql, ServerInfo server) {
        server.check();

        String catalog = (String) sql.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                sql.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM T1.TABLE_SCHEMA) ",
                " AND T1.TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(sql, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        String primaryKeysDb2 = "SELECT DISTINCT '" + cat
                + "', T1.TABLE_SCHEMA, T1.TABLE_NAME, T1.COLUMN_NAME, T1.ORDINAL_POSITION,  T1.CONSTRAINT_NAME FROM "
                + catalogSchema
                + ".SYSKEYCST T1, "
                + catalogSchema
                + ".SYSCST T2 WHERE  T1.CONSTRAINT_NAME = T2.CONSTRAINT_NAME AND T1.CONSTRAINT_SCHEMA = T2.CONSTRAINT_SCHEMA  "
                + "AND T2.CONSTRAINT_TYPE = 'PRIMARY KEY' ";

        String primaryKeys = primaryKeysDb2
                + buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList) + " ORDER BY 2,3,5 FOR FETCH ONLY";

        sql.release();

        return primaryKeys;
    }

    public String getImportedKeysSql(MetaDataRequest sql, ServerInfo server) {

        // Check the primary table catalog
        server.check();

        String catalog = (String) sql.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                sql.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM PK.TABLE_SCHEMA) ",
                " AND PK.TABLE_NAME " };
        // Imported keys are filtered on the PK side by arguments 2 and 3.
        String[] sqlArgs = readSearchArgs(sql, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        int updateRule = 3, deferrability = 7;
        String importedKeysDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " PK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String importedKeys = importedKeysDb2
                + buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList)
                + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        sql.release();

        return importedKeys;
    }

    public String getExportedKeysSql(MetaDataRequest sql, ServerInfo server) {
        // Exported keys: select imported keys, using foreign table in place
        // of the primary
        server.check();

        // The catalog here is argument 5. The schema and table filter on the FK side comes from
        // arguments 6 and 7.
        String catalog = (String) sql.getArgument(5);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                sql.release();
                return null;
            }
        }

        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM FK.TABLE_SCHEMA) ",
                " AND FK.TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(sql, 6, 7);
        int[] pmiList = new int[] { 6, 7 };

        // 参照完整性约束(RI)的更新规则和可延迟性
        int updateRule = 3, deferrability = 7;
        String exportedKeysDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " FK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String exportedKeys = exportedKeysDb2
                + buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList) + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        sql.release();

        return exportedKeys;
    }

    public String getCrossReferenceSql(MetaDataRequest sql, ServerInfo server) {

        server.check();

        // matchesCatalog accepts null, so catalog2 needs no separate null guard.
        String catalog1 = (String) sql.getArgument(1), catalog2 = (String) sql.getArgument(5);

        // If an invalid catalog is specified, return null
        if ((catalog1 != null && !matchesCatalog(catalog1)) || !matchesCatalog(catalog2)) {
            sql.release();
            return null;
        }

        String cat = db;

        String[] tableSchemas = new String[] { "", " AND TRIM(TRAILING FROM PK.TABLE_SCHEMA) ",
                " AND PK.TABLE_NAME ", "", " AND TRIM(TRAILING FROM FK.TABLE_SCHEMA) ",
                " AND FK.TABLE_NAME " };

        String[] sqlArgs = readSearchArgs(sql, 0, 0);
        // Positions 0 and 3 pair with empty criteria and are skipped by the -1 entries. Catalogs
        // are handled by matchesCatalog, not by the WHERE text.
        int[] pmiList = new int[] { -1, 2, 3, -1, 6, 7 };

        int updateRule = 3, deferrability = 7;
        String crossRefDb2 = "SELECT DISTINCT '"
                + cat
                + "', "
                + "PK.TABLE_SCHEMA, "
                + "PK.TABLE_NAME, "
                + "PK.COLUMN_NAME, "
                + "'"
                + cat
                + "', "
                + "FK.TABLE_SCHEMA, "
                + "FK.TABLE_NAME, "
                + "FK.COLUMN_NAME, "
                + " FK.ORDINAL_POSITION"
                + ","
                + updateRule
                + " , R.DELETE_RULE, "
                + " FK.CONSTRAINT_NAME, "
                + "PK.CONSTRAINT_NAME, "
                + deferrability
                + " FROM "
                + catalogSchema
                + ".SYSCST C, "
                + catalogSchema
                + ".SYSKEYCST PK, "
                + catalogSchema
                + ".SYSREFCST R, "
                + catalogSchema
                + ".SYSKEYCST FK WHERE "
                + " C.CONSTRAINT_NAME = PK.CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = PK.CONSTRAINT_SCHEMA AND "
                + " C.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND C.CONSTRAINT_SCHEMA = "
                + "R.UNIQUE_CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = FK.CONSTRAINT_NAME AND R.CONSTRAINT_SCHEMA = FK.CONSTRAINT_SCHEMA AND "
                + " PK.ORDINAL_POSITION = FK.ORDINAL_POSITION ";

        String crossRef = crossRefDb2 + buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList) + " ORDER BY 6, 7, 9 FOR FETCH ONLY";

        sql.release();

        return crossRef;
    }

    public String getIndexInfoSql(MetaDataRequest sql, ServerInfo server) {
        server.check();
        String catalog = (String) sql.getArgument(1);
        if (catalog != null) {
            if (!matchesCatalog(catalog)) {
                sql.release();
                return null;
            }
        }
        String cat = db;

        String[] tableSchemas = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TBNAME " };

        String[] tableSchemas_2 = new String[] { " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
                " AND TABLE_NAME " };
        String[] sqlArgs = readSearchArgs(sql, 2, 3);
        int[] pmiList = new int[] { 2, 3 };

        // Argument 4 selects unique indexes only when true.
        boolean unique = ((Boolean) sql.getArgument(4))
                .booleanValue();
        String sql_scope1 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, TBNAME, 1, CREATOR, NAME, "
                + 3
                + ", COLSEQ, COLNAME, ORDERING, CAST(NULL AS INT) AS CARDINALITY, 0, ' ' FROM "
                + catalogSchema + ".SYSINDEXES, " + catalogSchema + ".SYSKEYS WHERE CREATOR = IXCREATOR AND NAME = IXNAME ";

        String sql_scope2 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, TBNAME, 1, CREATOR, NAME, "
                + 3
                + ", COLSEQ, COLNAME, ORDERING, CAST(NULL AS INT) AS CARDINALITY, 0, ' ' FROM "
                + catalogSchema + ".SYSINDEXES, " + catalogSchema + ".SYSKEYS WHERE CREATOR = IXCREATOR AND NAME = IXNAME AND UNIQUERULE IN('U', 'P') ";

        String indexCondition = buildPatternCondition(sql, tableSchemas, sqlArgs, pmiList);

        // One row per table is added to the index rows with UNION ALL. NULLIF('','') yields a NULL
        // that fills the character columns of the index branch.
        String sql_scope4 = "SELECT '"
                + cat
                + "', TABLE_SCHEMA, NAME, 0, NULLIF('',''), NULLIF('',''), "
                + 0
                + ", 0, NULLIF('',''), NULLIF('',''), CAST(NULL AS INT) AS CARDINALITY, 0, NULLIF('','') FROM "
                + catalogSchema + ".SYSTABLES WHERE NAME <> ' ' ";

        String tableCondition = buildPatternCondition(sql, tableSchemas_2, sqlArgs, pmiList);

        // Rows from the SYSTABLES branch carry 0 in columns 4 and 7, while index rows carry 1 and
        // 3. They therefore sort first.
        String orderBy1 = " ORDER BY 4, 7 , 6, 8 FOR FETCH ONLY";

        sql.release();

        String query = null;
        // The two branches cover both values of unique, so query is never null when orderBy1 is
        // appended.
        if (unique) {
            query = sql_scope2 + indexCondition + unionAll + sql_scope4 + tableCondition;

        }
        // unique 为false 进入可以得到所有的值
        else if (!unique) {
            query = sql_scope1 + indexCondition + unionAll + sql_scope4 + tableCondition;

        }
        query += orderBy1;

        return query;
    }

    public String getSuperTablesSql(MetaDataRequest sql, ServerInfo server) {
        return null;
    }

    /**
     * Copies request arguments startIndex..endIndex inclusive into a new array and sets each one's
     * pattern flag by the wildcards it holds. For example, (10, 11) gives a two-element array
     * holding arguments 10 and 11. With endIndex <= 0 it reads every request parameter from index
     * 0 instead, and returns null if there are none.
     */
    public String[] readSearchArgs(MetaDataRequest sql, int startIndex, int endIndex) {
        int size = sql.getParameterCount(), i, x;
        Object o;
        String[] result = null;
        boolean sqlUsed = false;
        // A positive endIndex selects range mode. The loop bound becomes endIndex + 1, and
        // result[x] lines up with argument startIndex + x.
        if (endIndex > 0) {
            result = new String[endIndex - startIndex + 1];
            size = endIndex + 1;
        } else if (size > 0) {
            sqlUsed = true;
            result = new String[size];
            startIndex = 0;
        }
        for (i = startIndex, x = 0; i < size; i++, x++) {
            o = (sqlUsed) ? sql.getParameter(i)
                    : sql.getArgument(i);
            // Values that are not String, Integer or Boolean leave result[x] null. A null slot
            // adds no condition later, so that criterion matches everything.
            if (o instanceof String) {
                result[x] = (String) o;
            } else if (o instanceof Integer) {
                result[x] = Integer.toString(((Integer) o)
                        .intValue());
            } else if (o instanceof Boolean) {
                result[x] = ((Boolean) o).toString();
            }
            // The pattern flag is stored under the request index i. buildPatternCondition reads it
            // back through pmiList, so both must use the same numbering.
            if (sql.isPattern(i) && (result[x] != null)) {
                String tmp = result[x].trim();
                // A blank value is never a pattern. It stays in result, so it is still compared
                // with "=".
                if (tmp.length() <= 0) {
                    sql.setPattern(i, false);
                    continue;
                }
                boolean disableMap = false;
                String str = result[x];
                int idx = str.indexOf("\\");
                // Without a backslash, "_" or "%" makes the value a pattern. "EMP_%" becomes LIKE,
                // while "EMPLOYEES" stays an equality.
                if (idx < 0) {
                    idx = tmp.lastIndexOf("_");
                } else if ((tmp.length() == 1)
                        || ((idx + 1 < tmp.length())
                        && (tmp.charAt(idx + 1) != '_')
                        && (tmp.charAt(idx + 1) != '%')
                        && (tmp.charAt(idx + 1) != '\\'))) {
                    // 反斜杠后不是通配符或转义符时按普通字符比较
                    idx = -1;
                    // "A\B" is compared as plain text. "A\_B" keeps idx at the backslash, so it is
                    // treated as a LIKE pattern.
                    disableMap = true;
                }
                if (idx < 0) {
                    idx = str.indexOf("%");
                }
                if (idx < 0 || disableMap) {
                    sql.setPattern(i, false);
                } else {
                    sql.setPattern(i, true);
                }
            }
        }
        return result;
    }

    /**
     * Builds the extra WHERE text, one criterion per pmiList position. args and criteria are
     * indexed by that position. pmiList[i] is only the request index whose pattern flag chooses
     * LIKE or "=". Entries <= 0 and null args add nothing, and the result is empty if every entry
     * is skipped.
     */
    public static String buildPatternCondition(MetaDataRequest sql,
                                               String[] criteria, String[] args, int[] pmiList) {
        StringBuilder searchPattern = new StringBuilder(256);
        int i;
        for (i = 0; i < pmiList.length; i++) {
            if (pmiList[i] <= 0) {
                continue;
            }
            boolean patMode = sql
                    .isPattern(pmiList[i]);
            // escape writes its result back into args. A second call with the same array therefore
            // receives the already escaped values.
            if (args[i] != null) {
                args[i] = SqlText
                        .escape(args[i]);
                String[] str = new String[] { "?", args[i] };
                // Criteria carry their own leading " AND " (or none). This method adds no
                // separator between them.
                String expr = (patMode) ? criteria[i]
                        + " LIKE ? ESCAPE '\\'" : criteria[i] + " = ? ";
                SqlText.appendReplacing(expr, str, searchPattern, true);
            }
        }
        return searchPattern.toString();
    }

    /**
     * Only trailing whitespace of the argument is ignored, and the comparison is case-sensitive.
     * "SAMPLE  " matches a db of "SAMPLE", but "sample" does not.
     */
    boolean matchesCatalog(String catalog) {
        boolean matches = false;
        if ((catalog == null) || (db == null)) {
            matches = true;
        } else if (trimTrailing(catalog)
                .equals(db)) {
            matches = true;
        }
        return matches;
    }

    /**
     * A null input returns null, and an all-whitespace string returns "".
     */
    private String trimTrailing(String str) {
        if (str == null) {
            return null;
        }
        int index = str.length() - 1;
        while ((index >= 0)
                && Character.isWhitespace(str.charAt(index))) {
            index--;
        }
        return str.substring(0, index + 1);

    }

    public void setPatternMode(boolean patternMode) {
        orderByRequested = patternMode;
    }
}

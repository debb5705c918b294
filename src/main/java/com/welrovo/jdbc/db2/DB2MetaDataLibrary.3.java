package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;
import com.welrovo.jdbc.db2.base.ResultCursor;
import com.welrovo.jdbc.db2.base.StatementRequest;
import com.welrovo.jdbc.db2.util.StringFormatter;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * db2 metadata library
 */
public class DB2MetaDataLibrary {

  private boolean isOtherVersion;
  private boolean isVersion3;
  private boolean isVersion8;

  private DB2ImplConnection connection;
  private String catalogSchema;
  private String grantee;

  /**
   * This returns the map's live key view in insertion order, so initTypeConditions must have run
   * first.
   */
  public Set<String> getTypeNames() {
    return tableTypeNames.keySet();
  }

  public String db = null;
  public static String union = " UNION ";

  // The default selected types.
  public static final String[] TABLE_TYPES_ALL =
      {
          "ALIAS", "HIERARCHY TABLE", "NICKNAME", "SUMMARY TABLE", "SYNONYMS", "SYSTEM TABLE",
          "TABLE", "VIEW"
      };
  public static final String[] TABLE_TYPES_DEFAULT = {"ALIAS", "SYNONYM", "SYSTEM TABLE", "TABLE",
      "TEMPORARY TABLE",
      "VIEW"};

  private String[] tableTypes = null;

  // Builds a CASE expression that maps each type condition to its type name.
  private StringBuilder appendTypeCase(StringBuilder buffer) {
    // WHEN branches follow tableTypes order and the first match wins. Types with a null or empty
    // condition get no branch, and rows matching none read 'UNKNOWN'.
    buffer.append("CASE ");
    for (String typeName : tableTypes) {
      String condition = tableTypeNames.get(typeName);
      if (condition != null && condition.length() != 0) {
        buffer.append(" WHEN ");
        buffer.append(condition);
        buffer.append(" THEN '");
        buffer.append(typeName);
        buffer.append("' ");
      }
    }
    buffer.append(" ELSE '");
    buffer.append("UNKNOWN");
    buffer.append("' END");
    return buffer;
  }

  // Appends the OR-ed conditions of the requested types; synonyms and aliases are added once.
  private StringBuilder appendTypeFilter(StringBuilder buffer, String[] types) {
    // On version 3, SYNONYM and SYNONYMS collapse to one SYNONYM entry. Elsewhere ALIAS, SYNONYM
    // and SYNONYMS all collapse to one ALIAS entry.
    boolean first = true;
    boolean aliasAdded = false;
    boolean synonymAdded = false;
    buffer.append(" AND (");
    for (String type : types) {
      if (isVersion3) {
        if (type.equals("SYNONYM") || type.equals("SYNONYMS")) {
          if (synonymAdded) {
            continue;
          }
          type = "SYNONYM";
          synonymAdded = true;
        }
      } else if (type.equals("ALIAS") || type.equals("SYNONYM") || type.equals("SYNONYMS")) {
        if (aliasAdded) {
          continue;
        }
        type = "ALIAS";
        aliasAdded = true;
      }
      String condition = tableTypeNames.get(type);
      if (condition != null && condition.length() != 0) {
        if (!first) {
          buffer.append(" OR ");
        }
        first = false;
        buffer.append(condition);
      }
    }
    // When no requested type yields a condition, the group becomes "(0 = 1)" and the query returns
    // no rows instead of ending in an empty "AND ()". That happens with unknown names, or with
    // only SYNONYM on the branch that maps it to null.
    if (first) {
      buffer.append("0 = 1");
    }
    buffer.append(")");
    return buffer;
  }

  public String[] getSelectedTypes() {
    return typedTableQuery ? getDefaultTypes() : tableTypes;
  }

  public String[] getDefaultTypes() {
    return isOtherVersion ? TABLE_TYPES_ALL : TABLE_TYPES_DEFAULT;
  }

  // This is the LinkedHashMap by type of all the sql type conditions for Table where if the type
  // is selected.
  private LinkedHashMap<String, String> tableTypeNames = null;
  private boolean typedTableQuery = false; // whether use UNION of table and view

  private void initTypeConditions() {
    // UNION mode needs only the type names, because the per-type SQL is built in
    // getTablesUnionSql.
    if (typedTableQuery) {
      initPlainTypeConditions();
      return;
    }
    tableTypeNames = new LinkedHashMap<String, String>();
    // isOtherVersion is tested before isVersion8, so it wins if both are set. catalogSchema must
    // already be set, because it is spliced into the SYSTEM TABLE and TABLE literals.
    if (isOtherVersion) {
      tableTypeNames.put("ALIAS", "A.TYPE = 'A'");
      tableTypeNames.put("HIERARCHY TABLE", "A.TYPE = 'H'");
      // A view whose STATUS is neither 'X' nor 'N' matches no entry and shows as UNKNOWN.
      tableTypeNames.put("INOPERATIVE VIEW", "(A.TYPE = 'V' AND A.STATUS = 'X')");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TYPE = 'S'");
      tableTypeNames.put("NICKNAME", "A.TYPE = 'N'");

// String contains the table type conditions for select types of System TABLE.
      String condition_catalogSchema =
          "(A.TABSCHEMA = 'SYSIBM' OR A.TABSCHEMA = 'SYSCAT' OR A.TABSCHEMA = '" +
              catalogSchema + "')";
      // SYSTEM TABLE and TABLE share type codes and differ only by the schema condition and its
      // negation, so each such row maps to exactly one name.
      tableTypeNames.put("SYSTEM TABLE",
          "(" + condition_catalogSchema + " AND (A.TYPE = 'T' OR A.TYPE = 'G' OR A.TYPE = 'L'))");

// String contains the table type conditions for select types of Table.
      tableTypeNames.put("TABLE",
          "((A.TYPE = 'T' OR A.TYPE = 'G' OR A.TYPE = 'L') AND NOT " +
              condition_catalogSchema + ")");

      tableTypeNames.put("TYPED TABLE", "A.TYPE = 'U'");
      tableTypeNames.put("TYPED VIEW", "A.TYPE = 'W'");
      tableTypeNames.put("VIEW", "(A.TYPE = 'V' AND A.STATUS = 'N')");
    } else if (isVersion8) {
      tableTypeNames.put("ALIAS", "A.TABLE_TYPE = 'A'");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TABLE_TYPE = 'M'");
      String condition_catalogSchema = "(A.TABLE_OWNER = '" + catalogSchema + "')";
      tableTypeNames.put("SYSTEM TABLE", "(" + condition_catalogSchema +
          " AND (A.TABLE_TYPE = 'L' OR A.TABLE_TYPE = 'P' OR A.TABLE_TYPE = 'T'))");
      tableTypeNames.put("TABLE", "((A.TABLE_TYPE = 'L' OR A.TABLE_TYPE = 'P' OR " +
          "A.TABLE_TYPE = 'T') AND NOT " + condition_catalogSchema + ")");
      tableTypeNames.put("VIEW", "A.TABLE_TYPE = 'V'");
    } else {
      tableTypeNames.put("ALIAS", "A.TYPE = 'A'");
      tableTypeNames.put("HISTORY TABLE", "A.TYPE = 'H'");
      tableTypeNames.put("MATERIALIZED QUERY TABLE",
          "A.TYPE = 'M'");
      // This is listed so SYNONYM is an accepted name. With a null condition it adds no CASE
      // branch and no filter term.
      tableTypeNames.put("SYNONYM", null);
      String condition_catalogSchema =
          "(A.CREATOR IN ('SYSIBM', 'SYSCAT', '" + catalogSchema + "'))";
      tableTypeNames.put("SYSTEM TABLE", "(" + condition_catalogSchema +
          " AND (A.TYPE = 'C' OR A.TYPE = 'G' OR A.TYPE = 'P'" +
          " OR A.TYPE = 'T' OR A.TYPE = 'X'))");
      tableTypeNames.put("TABLE", "(NOT " + condition_catalogSchema +
          " AND (A.TYPE = 'C' OR A.TYPE = 'G' OR A.TYPE = 'P'" +
          " OR A.TYPE = 'T' OR A.TYPE = 'X'))");
      tableTypeNames.put("VIEW", "A.TYPE = 'V'");
    }
    // tableTypes takes the map's insertion order, which fixes the order of the CASE branches.
    tableTypes = new String[tableTypeNames.size()];
    tableTypeNames.keySet().toArray(tableTypes);
  }

  private void initPlainTypeConditions() {
    tableTypeNames = new LinkedHashMap<String, String>();
    if (isOtherVersion) {
      // The public static arrays are assigned, not copied, so writing into tableTypes would change
      // the constants.
      tableTypes = TABLE_TYPES_ALL;
    } else {
      tableTypes = TABLE_TYPES_DEFAULT;
    }
    for (int i = 0; i < tableTypes.length; i++) {
      tableTypeNames.put(tableTypes[i], null);
    }
  }

  /**
   * -1 means not looked up yet, 0 means absent or failed, and any other value is the row count.
   */
  private int roleAuthStatus = -1;

  // Whether the catalog has a ROLEAUTH table; looked up once and cached.
  public boolean hasRoleAuthTable() {
    // Any exception is cached as 0, so a failed lookup reports no ROLEAUTH table for the life of
    // this object and is never retried.
    if (roleAuthStatus == -1)
      try {
        DB2ImplStatement stmt = (DB2ImplStatement) connection
            .newStatement(
                1000,
                1003);
        stmt.bindConnection(connection, connection.warnings);
        StatementRequest request = new StatementRequest(
            "SELECT COUNT(*) FROM " + catalogSchema + ".TABLES WHERE TABNAME='ROLEAUTH' AND "
                + "TABSCHEMA='" + catalogSchema + "'", 0, connection.requestOptions, null,
            connection.exceptions);
        stmt.setRequest(request);
        stmt.submitRequest();
        stmt.readResults();
        ResultCursor cursor = stmt.currentCursor();
        if (cursor.fetchRow(0)) {
          roleAuthStatus = cursor.getValue(1, 4).toInt();
        } else roleAuthStatus = 0;
        stmt.close();
      } catch (Exception e1) {
        roleAuthStatus = 0;
      }
    return roleAuthStatus != 0;
  }

  public String getTablesSql(MetaDataRequest reqContext, MetaDataSession session) {
    if (typedTableQuery) {
      return getTablesUnionSql(reqContext, session);
    }

    session.checkOpen();
    String catalog = (String) reqContext.getArgument(1);

    // A catalog naming another database yields null and no query, but the request is still
    // finished.
    if ((catalog != null) && (!matchesCatalog(catalog))) {

      reqContext.finish();
      return null;
    }
    // Obtain all the arguments specified as input.
    String[] input = (String[]) reqContext.getArgument(4);
    if (input == null)
      input = getSelectedTypes(); // Using the default (given the user didn't
    // specify anything for types).
    else if (input.length == 0) { // Don't bother executing query for an
      // empty array of Types.
      reqContext.finish();
      return null;
    }

    String patternCondition = buildPatternCondition(
        reqContext,
        new String[] { " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
            " AND A.TABLE_NAME " },
        readSearchArgs(reqContext, 2, 3), new int[] { 2, 3 });

    StringBuilder buffer = new StringBuilder(2048);

    buffer.append("SELECT '");
    buffer.append(db);
    buffer.append("', TABLE_SCHEMA, TABLE_NAME,");
    appendTypeCase(buffer).append(", ");
    // Five NULLs pad the row to the ten columns of the JDBC getTables result. Column 4 is the CASE
    // type name that ORDER BY sorts on first.
    buffer.append("REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");

    buffer.append(" FROM ");
    // WHERE 1 = 1 lets the type filter and the pattern conditions each begin with AND.
    buffer.append(catalogSchema).append(".SYSTABLES A WHERE 1 = 1 ");

    appendTypeFilter(buffer, input).append(patternCondition);

    buffer.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");

    // finish() comes only after every argument read, including those inside buildPatternCondition.
    reqContext.finish();

    return buffer.toString();
  }

  /**
   * Builds the tables query as a UNION of one select per requested table type.
   */
  public String getTablesUnionSql(MetaDataRequest reqContext, MetaDataSession session) {
    session.checkOpen();

    String[] tabschemaArgs = {" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};
    String[] creatorArgs = {" AND TRIM(TRAILING FROM CREATOR) ", " AND NAME "};
    String[] tableSchemaArgs = {" AND TRIM(TRAILING FROM TABLE_SCHEMA) ", " AND TABLE_NAME "};

    String catalog = (String) reqContext.getArgument(1);
    if ((catalog != null) && (!matchesCatalog(catalog))) {
      reqContext.finish();
      return null;
    }
    String db = this.db;
    String[] searchArgs = readSearchArgs(reqContext, 2, 3);
    int[] argIndexes = { 2, 3 };

    String creatorFront = null;
    String middleCondition = null;
    String otherFront = null;
    String otherMiddleCond = null;
    String tableSchemaFront = null;
    String tableSchemaMiddleCond = null;

    if (isOtherVersion) {
      otherFront = "SELECT '" + db + "', TABSCHEMA, TABNAME,";
      otherMiddleCond = buildPatternCondition(reqContext, tabschemaArgs, searchArgs, argIndexes);
    } else if (isVersion8) {
      tableSchemaFront = "SELECT '" + db + "', TABLE_SCHEMA, TABLE_NAME,";
      tableSchemaMiddleCond =
          buildPatternCondition(reqContext, tableSchemaArgs, searchArgs, argIndexes);
    } else {
      creatorFront = "SELECT '" + db + "', CREATOR, NAME,";
      middleCondition = buildPatternCondition(reqContext, creatorArgs, searchArgs, argIndexes);
    }

    // Each fragment gives the type literal, a remark and five NULLs after the three columns of the
    // front, so every UNION branch has the same ten columns. The '?' stands for the FROM table and
    // is replaced per branch below.
    String tableVar1 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'T' AND NOT (CREATOR IN ('SYSIBM', " +
        "'SYSCAT', '" + catalogSchema + "'))";
    String tableVar2 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'T' AND TABSCHEMA <> 'SYSIBM' AND " +
        "TABSCHEMA <> 'SYSCAT' AND TABSCHEMA <> '" + catalogSchema + "'";
    String tableVar3 = " 'TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE (TYPE = 'T' OR TYPE = 'P') AND TABLE_SCHEMA " +
        "<> 'QSYS2' AND TABLE_SCHEMA <> 'QSYS2' AND TABLE_SCHEMA <> '" + catalogSchema + "'";

    String viewTypeV = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'V'";
    String viewTypeVL = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE (TYPE = 'V' OR TYPE = 'L') ";

    String aliasString = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'A'";
    // This fragment has no type test. WHERE 1=1 keeps the appended pattern condition, which starts
    // with AND, valid.
    String synString = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE 1=1";
    String hierString = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'H'";

    String nickString = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'N'";
    String sumString = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
        "nullif(1, 1), nullif(1, 1) FROM ? WHERE TYPE = 'S'";

    String sysString;

    if (isOtherVersion) {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE TABSCHEMA = '" + catalogSchema + "'";
    } else if (isVersion8) {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE TABLE_SCHEMA = '" + catalogSchema + "'";
    } else {
      sysString = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), " +
          "nullif(1, 1), nullif(1, 1) FROM ? WHERE CREATOR = '" + catalogSchema + "'";
    }

    String orderbyStr = " ORDER BY 4, 2, 3 FOR FETCH ONLY";

    String[] input = (String[]) reqContext.getArgument(4);
    // Every argument, including those read by buildPatternCondition above, has already been taken,
    // so the request can be finished before the SQL is assembled.
    reqContext.finish(); // Done with it.
    String front = null;
    String variableString = null;

    String schema = catalogSchema + ".TABLES";
    // This defaults to the isOtherVersion front and condition. Version 8 and version 3 switch to
    // SYSTABLES and their own column names.
    front = otherFront;
    variableString = otherMiddleCond;
    if (isVersion8) {
      schema = catalogSchema + ".SYSTABLES";
      front = tableSchemaFront;
      variableString = tableSchemaMiddleCond;
    } else if (isVersion3) {
      schema = catalogSchema + ".SYSTABLES";
      front = creatorFront;
      variableString = middleCondition;
    }

    String theTableName[] = new String[] {"?", schema};
    String synonymName[] = new String[] {"?", catalogSchema + ".SYSSYNONYMS"};

    StringBuilder result = new StringBuilder();

    boolean aliasSet = false;
    // Unlike getTablesSql, an empty type array is not rejected here. No branch is built and an
    // empty string, not null, is returned.
    if (input == null)
      input = getSelectedTypes();
    for (int i = 0; i < input.length; i++) {
      String tempString = null;
      // Each type name matches at most one of the tests below. An unsupported name, or a repeated
      // alias, leaves tempString null and is skipped.
      if (input[i].equals("TABLE")) {
        if (isOtherVersion) {
          tempString = front + tableVar2;
        } else if (isVersion8) {
          tempString = front + tableVar3;
        } else {
          tempString = front + tableVar1;
        }
      }
      if (input[i].equals("VIEW")) {
        if (isVersion8) {
          tempString = front + viewTypeVL;
        } else {
          tempString = front + viewTypeV;
        }
      }

      if ((input[i].equals("ALIAS")) && !aliasSet) {
        tempString = front + aliasString;
        aliasSet = true;
      }

      // Outside version 3, synonyms are read as aliases and share aliasSet, so ALIAS, SYNONYM and
      // SYNONYMS together add a single alias branch.
      if ((input[i].equals("SYNONYMS")) || (input[i].equals("SYNONYM"))) {
        if (isVersion3)
          tempString = front + synString;
        else {
          if (!aliasSet) {
            tempString = front + aliasString;
            aliasSet = true;
          }
        }
      }

      // Build SQL for nickname type.
      if (input[i].equals("NICKNAME")) {
        tempString = front + nickString;
      }

      // Build SQL for summary table type.
      if (input[i].equals("SUMMARY TABLE")) {
        tempString = front + sumString;
      }

      // Build SQL for Hierarchy table type.
      if (input[i].equals("HIERARCHY TABLE")) {
        tempString = front + hierString;
      }

      // Build SQL for SYSTEM TABLE type.
      if (input[i].equals("SYSTEM TABLE")) {
        tempString = front + sysString;
      }

      if (tempString != null) {
        StringBuilder temp = new StringBuilder();
        // Version 3 synonyms are read from SYSSYNONYMS; every other branch reads the version's
        // table list.
        if (((input[i].equals("SYNONYMS")) || (input[i].equals("SYNONYM"))) && isVersion3) {
          StringFormatter.replaceTokens(tempString, synonymName, temp, false);
        } else {
          StringFormatter.replaceTokens(tempString, theTableName, temp, false);
        }

        String tempData = temp.toString();

        String finalString = null;

        // The pattern condition is appended to every branch, since each branch carries its own
        // WHERE.
        finalString = tempData + variableString;

        // Append the RESULTS
        if (result.length() > 0)
          result.append(union);
        tempString = null;
        result.append(finalString);
        finalString = null;
      } // end if !=null tempString

    } // end for all

    String returnVal = result.toString();

    // ORDER BY is added only when at least one branch exists, and then it applies to the whole
    // UNION.
    if ((returnVal != null) && (returnVal.trim().length() > 0))
      returnVal += orderbyStr;
    return returnVal;

  }

  public String getVisibleTablesSql(MetaDataRequest reqContext, MetaDataSession session,
      boolean checkPrivileges) {
    if (typedTableQuery) {
      return getTables(reqContext, session, checkPrivileges);
    }
    StringBuilder buffer = new StringBuilder(2048);

    session.checkOpen();
    String catalog = (String) reqContext.getArgument(1);
    if ((catalog != null) && (!matchesCatalog(catalog))) {
      reqContext.finish();
      return null;
    }

    // Obtain all the arguments specified as input.
    String[] input = (String[]) reqContext.getArgument(4);
    if (input == null)
      input = getSelectedTypes(); // Using the default (given the user didn't
    // specify anything for types).
    else if (input.length == 0) { // Don't bother executing query for an
      // empty array of Types.
      reqContext.finish();
      return null;
    }

    String patternCondition = buildPatternCondition(
        reqContext,
        new String[] {" AND TRIM(TRAILING FROM A.TABSCHEMA) ", " AND A.TABNAME "},
        readSearchArgs(reqContext, 2, 3),
        new int[] {2, 3}
        );

    // This comes from the session's capability, not from hasRoleAuthTable.
    boolean roleAuthSupported = connection.drdaSession.supportsRoleAuth();

    if (checkPrivileges) { // only tables granted to the user, its groups, its roles or PUBLIC
      // DISTINCT collapses a table granted through several of the names in C to one row.
      buffer.append("SELECT DISTINCT ");
      buffer.append("'").append(db).append("', A.TABSCHEMA, A.TABNAME,");
      appendTypeCase(buffer).append(",");
      buffer.append(" A.REMARKS, ").append(
          "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
      buffer.append(" FROM ").append(catalogSchema).append(".TABLES A, ")
          .append(catalogSchema).append(".TABAUTH B,");

      // Derived table C lists every authorization name that counts for the grantee: its groups,
      // the grantee itself, PUBLIC and PUBLIC*, and, when supported, its roles. The TABLE ( opened
      // here is closed only by ") AS C (GROUP)", so every extra UNION must be appended before
      // that.
      buffer
          .append(
              " TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('")
          .append(grantee)
          .append("')) AS D");

      buffer
          .append(" UNION")
          .append(" SELECT * FROM (VALUES '")
          .append(grantee)
          .append("','PUBLIC','PUBLIC*') AS V");

      // roles granted to the user or to one of its groups
      if (roleAuthSupported) {
        buffer
            .append(" UNION")
            .append(" SELECT DISTINCT ROLENAME FROM ")
            .append(catalogSchema)
            .append(".ROLEAUTH WHERE GRANTEE = '")
            .append(grantee)
            .append("' AND GRANTEETYPE = 'U'");

        buffer
            .append(" UNION")
            .append(" SELECT DISTINCT ROLENAME FROM ")
            .append(catalogSchema)
            .append(".ROLEAUTH F, TABLE(SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('")
            .append(grantee)
            .append("')) AS E WHERE F.GRANTEE = E.GROUP AND GRANTEETYPE = 'G'");
      }
      // This closes C. Table B must then grant SELECT ('Y' or 'G'). For an alias (TYPE 'A'), the
      // grant is matched on BASE_TABSCHEMA and BASE_TABNAME instead of the alias's own name.
      buffer.append(" ) AS C (GROUP)");

      // select grant on the table, or on the base table of an alias
      buffer.append(" WHERE B.GRANTEE = C.GROUP AND")
          .append(
              " (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B" +
                  ".TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> " +
                  "'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = " +
                  "B.TABSCHEMA))");
    } else { // do not check grant
      buffer.append("SELECT DISTINCT ");
      buffer.append("'").append(db).append("', A.TABSCHEMA, A.TABNAME,");
      appendTypeCase(buffer).append(",");
      buffer.append(" A.REMARKS, ").append(
          "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
      buffer.append(" FROM ").append(catalogSchema).append(".TABLES A");
      // This keeps the type filter's leading AND valid when no grant join is used.
      buffer.append(" WHERE 1 = 1");
    }

    appendTypeFilter(buffer, input); // additional filter
    buffer.append(patternCondition);

    buffer.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");

    reqContext.finish();

    return buffer.toString();
  }
}

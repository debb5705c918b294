package com.welrovo.jdbc.db2;

import java.sql.DatabaseMetaData;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

// Builds the SQL text for the metadata queries (columns, procedures, functions, schemas,
// catalogs, type info and tables).
public class DB2MetaDataLibrary {
    public String db = null;
    public static String unionAll = " UNION ALL ";
    public static String union = " UNION ";
    /**
     * Session-supplied ordering for procedure and function columns is used only when this is true.
     */
    private boolean orderingAllowed = false;
    private DB2ImplConnection connection;
    private String catalogSchema;
    private String privilegesSchema;
    private String grantee;
    private boolean typedTableQuery = false;

    //  @brief query for the columns of the matching tables, nullable columns and non-nullable ones
    public String getColumns(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();

      String catalogArg = (String) request.getParameter(1);
      // A different catalog produces no query; null is the no-query result, and the request is
      // still released.
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      // The reported catalog is always db, whether parameter 1 was null or a matching name.
      String catalog = db;

      String[] KEY_COLUMN = {
        " AND TRIM(TRAILING FROM TABLE_SCHEMA) ",
        " AND TABLE_NAME ",
        " AND COLUMN_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 4);
      final int[] searchCols = {2, 3, 4};

      // nullif(1,1) is SQL NULL and fills result columns that have no source here. FLOAT is
      // reported as DOUBLE for length 8 and as REAL for length 4.
      String selectOne = "SELECT '" + catalog +
        "', TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, 0," +
        " CASE WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' ELSE DATA_TYPE END CASE, " +
        "LENGTH, IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH)," +
        " CASE WHEN DATA_TYPE = 'TIMESTMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE," +
        " NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
        "LONG_COMMENT, " +
        "COLUMN_DEFAULT, 0, 0, 0, ORDINAL_POSITION, 'YES'," +
        "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
        "FROM " + catalogSchema + ".SYSCOLUMNS " + "WHERE NULLS = 'Y'" ;

      String selectTwo = "SELECT '" + catalog +
        "', TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, 0," +
        " CASE WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' WHEN DATA_TYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' ELSE DATA_TYPE END CASE, " +
        "LENGTH, IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH)," +
        " CASE WHEN DATA_TYPE = 'TIMESTMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE," +
        " NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
        "LONG_COMMENT, " +
        "COLUMN_DEFAULT, 0, 0, 0, ORDINAL_POSITION, 'NO'," +
        "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
        "FROM " + catalogSchema + ".SYSCOLUMNS " + "WHERE NULLS = 'N'" ;

      String suffix = buildPatternCondition(request, KEY_COLUMN, searchArgs, searchCols);
      // Column 17 is ORDINAL_POSITION, so columns come back in table order; adding a select column
      // before it shifts this position in all four selects.
      String orderBy = " ORDER BY 2, 3, 17 FOR FETCH ONLY";

      String query;
      if (connection.catalogIncludesSynonyms == true)
      {
        // also list the columns under the tables that are based on another table
        String[] KEY_COLUMN2 = {
          " AND TRIM(TRAILING FROM B.TABLE_SCHEMA) ",
          " AND B.TABLE_NAME ",
          " AND A.COLUMN_NAME ",
        };

        // Reports the base table's columns under the schema and name of each SYSTABLES row whose
        // BASE_TABLE_NAME and BASE_TABLE_SCHEMA point at that table.
        String selectThree = "SELECT '" + catalog +
          "', B.TABLE_SCHEMA, B.TABLE_NAME, A.COLUMN_NAME, 0," +
          " CASE WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' ELSE A.DATA_TYPE END CASE, " +
          "A.LENGTH, IFNULL(A.NUMERIC_PRECISION, A.CHARACTER_MAXIMUM_LENGTH)," +
          " CASE WHEN A.DATA_TYPE = 'TIMESTMP' THEN A.DATETIME_PRECISION ELSE A.NUMERIC_SCALE END CASE," +
          " A.NUMERIC_PRECISION_RADIX, A.IS_NULLABLE, " +
          "A.LONG_COMMENT, " +
          "A.COLUMN_DEFAULT, 0, 0, 0, A.ORDINAL_POSITION, 'YES'," +
          "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
          "FROM " + catalogSchema + ".SYSCOLUMNS A, "
          + catalogSchema + ".SYSTABLES B " +
          "WHERE NULLS = 'Y' AND B.BASE_TABLE_NAME=A.TABLE_NAME AND A.TABLE_SCHEMA=B.BASE_TABLE_SCHEMA";

        String selectFour = "SELECT '" + catalog +
          "', B.TABLE_SCHEMA, B.TABLE_NAME, A.COLUMN_NAME, 0," +
          " CASE WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' WHEN A.DATA_TYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' ELSE A.DATA_TYPE END CASE, " +
          "A.LENGTH, IFNULL(A.NUMERIC_PRECISION, A.CHARACTER_MAXIMUM_LENGTH)," +
          " CASE WHEN A.DATA_TYPE = 'TIMESTMP' THEN A.DATETIME_PRECISION ELSE A.NUMERIC_SCALE END CASE," +
          " A.NUMERIC_PRECISION_RADIX, A.IS_NULLABLE, " +
          "A.LONG_COMMENT, " +
          "A.COLUMN_DEFAULT, 0, 0, 0, A.ORDINAL_POSITION, 'NO'," +
          "nullif(1,1)," + "nullif(1,1),"+ "nullif(1,1) ," + "nullif(1,1), CCSID " +
          "FROM " + catalogSchema + ".SYSCOLUMNS A, "
                  + catalogSchema + ".SYSTABLES B " +
          "WHERE NULLS = 'N' AND B.BASE_TABLE_NAME=A.TABLE_NAME AND A.TABLE_SCHEMA=B.BASE_TABLE_SCHEMA";

        String suffix2 = buildPatternCondition(request, KEY_COLUMN2, searchArgs, searchCols);

        // Released only after both pattern conditions are built, since buildPatternCondition still
        // receives the request.
        request.release();
        // Set operators run left to right, so the final UNION removes duplicate rows from the
        // whole combined result, including rows the earlier UNION ALL step kept.
        query = selectOne + suffix + union + selectThree + suffix2 + unionAll +
          selectTwo + suffix + union + selectFour + suffix2 + orderBy;
      }
      else
      {
        request.release();
        query = selectOne + suffix + unionAll + selectTwo + suffix +
        orderBy;
      }

      return query;
    }


    //  @brief
    //  query to return procedures, without and with result sets
    public String getProcedures(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();

      String catalogArg = (String) request.getParameter(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      final String catalog = db;
      String[] KEY_ROUTINE = {
        " AND TRIM(TRAILING FROM ROUTINE_SCHEMA) ",
        " AND ROUTINE_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int[] searchCols = {2, 3};

      // The RESULT_SETS split sets column 8 to the JDBC procedure type: procedureNoResult here,
      // procedureReturnsResult in selectTwo.
      String selectOne = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, 0, 0, 0, LONG_COMMENT, " +          DatabaseMetaData.procedureNoResult +
        ", SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSPROCS " +
        "WHERE RESULT_SETS = 0 ";
      String selectTwo = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, 0, 0, 0, LONG_COMMENT, " +          DatabaseMetaData.procedureReturnsResult +
        ", SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSPROCS " +
        "WHERE RESULT_SETS > 0 ";
      String suffix = buildPatternCondition(request, KEY_ROUTINE, searchArgs, searchCols);
      // Column 9 is SPECIFIC_NAME, which orders rows that share schema and procedure name.
      String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";

      request.release();

      return selectOne + suffix + unionAll + selectTwo + suffix +
        orderBy;

    }

    //  @brief
    //  query to return procedure parms
    public String getProcedureColumns(MetaDataRequest request, MetaDataSession sessionContext) {
        String catalogArg = (String) request.getParameter(1);
        if (catalogArg != null && !matchesCatalog(catalogArg)) {
          request.release();
          return null;
        }

        // ordering requested by the session, if any
        String orderBy = null;

        // Read before sessionContext.reset() below; the other queries reset first and never
        // consult the order columns. Non-positive entries are skipped, so order columns {2, 5}
        // give " ORDER BY 2,5 FOR FETCH ONLY".
        if (orderingAllowed &&
            sessionContext.getOrderColumnCount() >0) {
            orderBy = " ORDER BY ";
            for (int i=0; i < sessionContext.getOrderColumnCount(); i++) {
                int column = sessionContext.getOrderColumn(i);
                if (column > 0) {
                  String columnStr = String.valueOf(column);
                  if (i > 0)
                    orderBy = orderBy + ",";
                  orderBy = orderBy + columnStr;
                }
           }
           orderBy = orderBy +" FOR FETCH ONLY";
        }

        sessionContext.reset();

        // The first fragment opens the WHERE clause because the SYSPARMS select below has none;
        // getFunctionColumns starts with AND because its select already has a WHERE join.
        String[] SPECIFIC_KEY = {
          " WHERE TRIM(TRAILING FROM SPECIFIC_SCHEMA) ",
          " AND SPECIFIC_NAME ",
          " AND PARAMETER_NAME ",
        };

        String predicate = buildPatternCondition(request, SPECIFIC_KEY,
                                   readSearchArgs(request, 2, 4), new int[] {2, 3, 4});


        String selectOne = "SELECT '" + db + "', " +
          "SPECIFIC_SCHEMA, SPECIFIC_NAME, PARAMETER_NAME, " + " PARAMETER_MODE " +
          ", 0, DATA_TYPE, " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, " +
          "NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
          "NULLIF('',''), '', 0, 0, " +
          "CHARACTER_OCTET_LENGTH, " +
          "ORDINAL_POSITION, 'NO', SPECIFIC_NAME " +
          " FROM " + catalogSchema + ".SYSPARMS ";

        if (orderBy == null)
          orderBy = " ORDER BY 2, 3, 6, 20 FOR FETCH ONLY";

        request.release();

        return selectOne + predicate + orderBy;
    }

    //  @brief
    //  query to return functions
    public String getFunctions(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();

      String catalogArg = (String) request.getParameter(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      final String catalog = db;

      String[] KEY_ROUTINE = {
        " AND TRIM(TRAILING FROM ROUTINE_SCHEMA) ",
        " AND ROUTINE_NAME ",
      };
      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int[] searchCols = {2, 3};

      String selectOne = "SELECT '" + catalog + "', " +
        "ROUTINE_SCHEMA, ROUTINE_NAME, REMARKS, FUNCTION_TYPE, SPECIFIC_NAME " +
        " FROM " + catalogSchema + ".SYSFUNCS " +
        "WHERE IS_USER_DEFINED_CAST = 'NO' ";
      String suffix = buildPatternCondition(request, KEY_ROUTINE, searchArgs, searchCols);
      String orderBy = " ORDER BY 1, 2, 3, 6 FOR FETCH ONLY";

      request.release();

      return selectOne + suffix + orderBy;
    }

    //  @brief
    //  query to return function parms and return values
    public String getFunctionColumns(MetaDataRequest request, MetaDataSession sessionContext) {
        String catalogArg = (String) request.getParameter(1);
        if (catalogArg != null && !matchesCatalog(catalogArg)) {
          request.release();
          return null;
        }

        // ordering requested by the session, if any
        String orderBy = null;

        // Read before sessionContext.reset() below, as in getProcedureColumns; non-positive order
        // columns are skipped.
        if (orderingAllowed &&
            sessionContext.getOrderColumnCount() >0) {
            orderBy = " ORDER BY ";
            for (int i=0; i < sessionContext.getOrderColumnCount(); i++) {
                int column = sessionContext.getOrderColumn(i);
                if (column > 0) {
                  String columnStr = String.valueOf(column);
                  if (i > 0)
                    orderBy = orderBy + ",";
                  orderBy = orderBy + columnStr;
                }
           }
           orderBy = orderBy +" FOR FETCH ONLY";
        }

        sessionContext.reset();

        String[] SPECIFIC_KEY = {
          " AND TRIM(TRAILING FROM R.SPECIFIC_SCHEMA) ",
          " AND R.SPECIFIC_NAME ",
          " AND IFNULL(P.PARAMETER_NAME, 'RETURN_TYPE') ",
        };
        String predicate = buildPatternCondition(request, SPECIFIC_KEY,
                                      readSearchArgs(request, 2, 4), new int[] {2, 3, 4}) ;


        // Ends with "0," and is completed by selectTwo, which supplies column 7 onward; the two
        // must be joined in this order.
        String selectOne = "SELECT '" + db + "', " +
          "P.SPECIFIC_SCHEMA, P.SPECIFIC_NAME, " +
          "IFNULL(P.PARAMETER_NAME, 'RETURN_TYPE'), " +
          " ROW_TYPE " +
          ", 0,";

        // without a character set for CCSID 65535, such columns are reported as bit data
        String columns_types = (connection.charSetFor65535 != null &&
        connection.charSetFor65535.length() != 0) ?
          "DATA_TYPE" :
          "CASE WHEN DATA_TYPE = 'CHARACTER VARYING' AND P.CCSID = 65535 THEN 'VARCHAR() FOR BIT DATA'" +
          " WHEN DATA_TYPE = 'CHARACTER' AND P.CCSID = 65535 THEN 'CHAR() FOR BIT DATA'" +
          " ELSE DATA_TYPE END";

        String selectTwo = columns_types + ", " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "IFNULL(NUMERIC_PRECISION, CHARACTER_MAXIMUM_LENGTH), " +
          "CASE WHEN DATA_TYPE = 'TIMESTAMP' THEN DATETIME_PRECISION ELSE NUMERIC_SCALE END CASE, " +
          "NUMERIC_PRECISION_RADIX, IS_NULLABLE, " +
          "NULLIF('',''), " +
          "CHARACTER_OCTET_LENGTH, " +
          "ORDINAL_POSITION, 'NO', P.SPECIFIC_NAME, R.FUNCTION_TYPE, R.IN_PARMS " +
          " FROM " + catalogSchema + ".SYSROUTINES R, " +
                     catalogSchema + ".SYSPARMS P " +
        " WHERE R.SPECIFIC_SCHEMA = P.SPECIFIC_SCHEMA" +
        " AND R.SPECIFIC_NAME = P.SPECIFIC_NAME" +
        " AND R.IS_USER_DEFINED_CAST = 'NO'";

        if (orderBy == null)
          orderBy = " ORDER BY 2, 3, 5, 15 FOR FETCH ONLY";

        request.release();

        return selectOne + selectTwo + predicate + orderBy;
    }

    //  @brief
    //  query to return schema (creator) in the systables
    public String getSchemaQuery(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();

      String catalogStr = null;
      String catalog = null;
      // request may be null here; the catalog then stays null and the second result column is
      // NULL.
      if (request != null) {
        catalog  = (String) request.getParameter(2);
      }

      if (catalog != null) {
        if (!matchesCatalog(catalog)) {
          request.release();
          return null;
        }
        catalogStr = "'"+ db + "'";
      } else {
        catalogStr = "nullif(1,1)";
      }

      // version 6 and later, and 5.4, list the schemas through the SQLTABLES procedure
      if (((connection.drdaSession.serverVersion >= 6) ||
           ((connection.drdaSession.serverVersion == 5) && (connection.drdaSession.serverRelease == 4)))) {
        // Records on the DRDA session that the schema list comes from this CALL rather than from a
        // SELECT; catalogStr is not used on this path.
        connection.drdaSession.usesSchemaProcedure = true;
        return "{CALL SYSIBM.SQLTABLES (NULL,'%',NULL,NULL,'GETSCHEMAS=1,DATATYPE=JDBC;DYNAMIC=0')}";
      } else {
        return "SELECT DISTINCT CREATOR," + catalogStr + " FROM " + catalogSchema + ".SYSTABLES UNION SELECT DISTINCT TABLE_SCHEMA,nullif(1,1) FROM " +
          catalogSchema + ".SYSTABLES ORDER BY 1 FOR FETCH ONLY" ;
      }
    }

  //  @brief
  public String getCatalogs2(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();
      // DISTINCT over a constant gives one row holding db, or no row if SYSTABLES is empty.
      return "SELECT DISTINCT '"+db+"' FROM " +catalogSchema + ".SYSTABLES ORDER BY 1 FOR FETCH ONLY" ;
    }

  //  @brief
  //  no query for the type info
  public  String getTypeInfo(MetaDataRequest request, MetaDataSession sessionContext)
    {
      sessionContext.reset();

      request.release();
      return null;
    }

  //  @brief
  public String getTablePrivileges2(MetaDataRequest request, MetaDataSession sessionContext) {

      // Typed-table mode answers with the table list instead; getTables resets the session and
      // checks the catalog itself.
      if (typedTableQuery) {
        return getTables(request, sessionContext);
      }

      sessionContext.reset();

      String catalogArg = (String) request.getParameter(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      String[] tableTypeArray = null;
      String[] tableTypes = (String[]) request.getParameter(4);
      if (tableTypes == null) {
        // return all native table types
          tableTypeArray = getSelectedTypes();
      } else if (tableTypes.length == 0) {
        request.release();
        return null;
      } else {
          tableTypeArray = tableTypes;
      }


      String[] KEY2TABLE = {
        " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
        " AND A.TABLE_NAME ",
      };
      String predicate = buildPatternCondition(request, KEY2TABLE,
                      readSearchArgs(request, 2, 3), new int[] {2, 3});

      StringBuilder qry = new StringBuilder(2048);
      qry.append("SELECT '"+db+"', A.TABLE_SCHEMA, A.TABLE_NAME, ");
      appendTypeCase(qry).append(", ");
      qry.append("A.REMARKS, nullif(1, 1), " +
                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) ");

      qry.append("FROM ").append(catalogSchema).append(".SYSTABLES A, ").append(privilegesSchema)
         .append(".SQLTABLEPRIVILEGES B ");

      qry.append("WHERE B.TABLE_NAME = A.TABLE_NAME " +
                 "AND B.GRANTEE = '").append(grantee).append("' " +
                 "AND B.PRIVILEGE = 'SELECT'");

      appendTypeFilter(qry, tableTypeArray);

      qry.append(predicate);
      // Column 4 is the table type from appendTypeCase, so rows group by type, then by schema and
      // name.
      qry.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
      request.release();

      return qry.toString();
    }




    //  @brief query for the tables of the requested types, one select per type
    public String getTables(MetaDataRequest request, MetaDataSession sessionContext) {
      sessionContext.reset();
      String[] KEY_TABLE  = { " AND TRIM(TRAILING FROM A.TABLE_SCHEMA) ",
                              " AND A.TABLE_NAME "};

      String catalogArg = (String) request.getParameter(1);
      if (catalogArg != null && !matchesCatalog(catalogArg)) {
        request.release();
        return null;
      }

      String catalog = db;

      String[] searchArgs = readSearchArgs(request, 2, 3);
      final int [] searchCols = {2, 3};

      String tmpPredObj = null;
      String tmpList   = null;
      String aliasRecordedInList = null;
      String[] tableTypes = null;

      String select = "SELECT '"+catalog+"', A.TABLE_SCHEMA, A.TABLE_NAME,";
      String predicate = buildPatternCondition(request, KEY_TABLE,
                                         searchArgs,
                                         searchCols);

      // Lists only tables the grantee holds SELECT on, and leaves out QSYS2 and the two catalog
      // schemas; catalogSchema rows come through SYSTEM TABLE instead.
      String table_priv_tb_name = " 'TABLE', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                                 catalogSchema + ".SYSTABLES A, "
                                + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                                "WHERE (A.TYPE = 'T' OR A.TYPE = 'P') " +
                                "AND B.TABLE_NAME = A.TABLE_NAME " +
                                "AND B.GRANTEE = '" + grantee+"' " +
                                "AND B.PRIVILEGE = 'SELECT' " +
                                " AND A.TABLE_SCHEMA <> 'QSYS2'" +
                                " AND A.TABLE_SCHEMA <> '" + catalogSchema + "'" +
                                " AND A.TABLE_SCHEMA <> '" + privilegesSchema + "'";

      String view_priv_tb_name = " 'VIEW', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                                catalogSchema + ".SYSTABLES A, "
                                 + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                                "WHERE (A.TYPE = 'V' OR A.TYPE = 'L') " +
                                " AND B.TABLE_NAME = A.TABLE_NAME " +
                                "AND B.GRANTEE = '" + grantee+"' " +
                                "AND B.PRIVILEGE = 'SELECT' ";

      String alias_priv_tb_name = " 'ALIAS', A.REMARKS, nullif(1, 1), " +
                             "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM " +
                             catalogSchema + ".SYSTABLES A, "
                             + privilegesSchema + ".SQLTABLEPRIVILEGES B " +
                             "WHERE A.TYPE = 'A' " +
                             "AND B.TABLE_NAME = A.TABLE_NAME " +
                             "AND B.GRANTEE = '" + grantee+"' " +
                             "AND B.PRIVILEGE = 'SELECT' ";


      // These types are not joined to the privileges view, so every row of the type is listed
      // regardless of grantee.
      String hierarchy_tb_name   = " 'HIERARCHY', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'H'";

      String nickname_tb_name    = " 'NICKNAME', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'N'";
      String summ_tb_name        = " 'SUMMARY', A.REMARKS, nullif(1, 1), " +
                                  "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                   + catalogSchema + ".SYSTABLES A WHERE A.TYPE = 'S'";

      String systable_tb_name    = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), " +
                                "nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
                                 + catalogSchema + ".SYSTABLES A WHERE A.TABLE_SCHEMA = '" + catalogSchema + "'";

      // Column 4 is the type literal that each select adds after the three name columns.
      String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";

      // Read before the release below; request is not touched after that.
      tableTypes = (String[]) request.getParameter(4);
      request.release();

      StringBuilder sblist = new StringBuilder(2048);
      int i;
      if (tableTypes == null) {
        // return all native table types
        tableTypes = getSelectedTypes();
      }

      // Matching is exact and case-sensitive, and type names not listed here add no select. For
      // {"TABLE", "VIEW"} the result is the TABLE select plus predicate, UNION, the VIEW select
      // plus predicate, then orderBy.
      for (i = 0; i < tableTypes.length; i++) {
        tmpPredObj = null;
        if (tableTypes[i].equals("TABLE")){
          tmpPredObj = select + table_priv_tb_name;
        } else if (tableTypes[i].equals("VIEW")){
          tmpPredObj = select + view_priv_tb_name;
        } else if (tableTypes[i].equals("ALIAS")){

           // aliases and synonyms share one select, listed only once
           if ( aliasRecordedInList== null) {
              tmpPredObj = select + alias_priv_tb_name;
              aliasRecordedInList = "Y";
           }
        } else if (tableTypes[i].equals("SYNONYMS") ||
                  (tableTypes[i].equals("SYNONYM")) ) {

           if ( aliasRecordedInList== null) {
               tmpPredObj = select + alias_priv_tb_name;
              aliasRecordedInList = "Y";
          }
        } else if (tableTypes[i].equals("NICKNAME")) {
           tmpPredObj = select + nickname_tb_name;
        } else if (tableTypes[i].equals("SUMMARY TABLE")) {
              tmpPredObj = select + summ_tb_name;
        } else if (tableTypes[i].equals("HIERARCHY TABLE")) {
              tmpPredObj = select + hierarchy_tb_name;
        } else if (tableTypes[i].equals("SYSTEM TABLE")) {
              tmpPredObj = select + systable_tb_name;
        }


        if (tmpPredObj != null) {
            // Every select here already has a WHERE, so the AND-prefixed predicate attaches to
            // each one.
            tmpPredObj += predicate;

           if (sblist.length() > 0)
              sblist.append(union);

           sblist.append(tmpPredObj);

        }
      }
      tmpList = sblist.toString();
      // no ordering clause when no requested table type was known
      if (tmpList != null && tmpList.trim().length() > 0) {
          tmpList = tmpList + orderBy;
      }

      // With no known type, including an empty type array, the result is an empty string rather
      // than null.
      return tmpList;
    }

}

package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;
import com.welrovo.jdbc.db2.util.StringFormatter;

import java.util.LinkedHashMap;

/**
 * Builds DB2 catalog SQL text for metadata calls. Each method calls begin() on the session and
 * releases the request before returning, including when it returns early on a catalog mismatch.
 */
public class DB2MetaDataLibrary {
  private DB2ImplConnection connection;

  private String catalogSchema;
  private String grantee;
  private boolean typedTableQuery = false;
  // SQL condition per table type name
  private LinkedHashMap<String, String> tableTypeNames = null;

  public String db = null;
  /**
   * UNION ALL keeps duplicate rows; UNION removes them.
   */
  public static String unionAll = " UNION ALL ";
  public static String union = " UNION ";


  public String getIndexesQuery(MetaDataRequest s0, MetaDataSession s1) {
    s1.begin();

    String cl = (String) s0.getParameter(1);

    // A null catalog applies no catalog filter. A catalog that does not match yields null instead
    // of SQL.
    if (cl != null && !matchesCatalog(cl)) {
      s0.release();
      return null;
    }

    // Every branch returns the 13 getIndexInfo columns in JDBC order. TYPE is 1 for clustered, 3
    // for other indexes and 0 for the per-table statistics row. NON_UNIQUE is 1 only for
    // UNIQUERULE 'D'.
    String d = db;
    String[] patternNames = new String[] {" AND TRIM(TRAILING FROM IT.TABSCHEMA) ", " AND IT.TABNAME "};
    String[] pns2 = new String[] {" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};

    String pns[] = readSearchArgs(s0, 2, 3);

    int[] pv = new int[] {2, 3};
    // Unboxing a null parameter throws NullPointerException, so parameter 4 must be set.
    boolean up = (Boolean) s0.getParameter(4);

    // clustered indexes
    String qs0 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(1)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES, ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'CLUS'")
        .toString();

    // clustered unique indexes
    String qs00 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(1)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'CLUS' AND IT.UNIQUERULE = 'U'")
        .toString();

    // regular indexes
    String qs1 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(3)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'REG'")
        .toString();

    // regular unique indexes
    String qs3 = new StringBuilder().append("SELECT '").append(d)
        .append("', IT.TABSCHEMA, IT.TABNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.INDSCHEMA, IT.INDNAME, ")
        .append(3)
        .append(", IU.COLSEQ, IU.COLNAME, CASE WHEN IU.COLORDER IN ('A','D') THEN IU.COLORDER END, NULL, IT.SEQUENTIAL_PAGES , ' ' FROM ")
        .append(catalogSchema).append(".INDEXCOLUSE IU, ").append(catalogSchema)
        .append(".INDEXES IT WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA AND IT.INDEXTYPE = 'REG' AND IT.UNIQUERULE = 'U'")
        .toString();

    // Index branches join two catalog views, so their pattern columns carry the IT prefix.
    String patternMisc = buildPatternCondition(s0, patternNames, pns, pv);

    // table statistics row
    String qs4 = new StringBuilder().append("SELECT '").append(d)
        .append("', TABSCHEMA, TABNAME, 0, NULLIF('',''), NULLIF('',''), ").append(0)
        .append(", 0, NULLIF('',''), NULLIF('',''), NULLIF('',''), 0, NULLIF('','') FROM ")
        .append(catalogSchema).append(".TABLES WHERE TABNAME <> ' '").toString();

    // The statistics branch reads TABLES alone, so it takes the unprefixed pattern names.
    // NULLIF('','') supplies typed nulls so its columns line up with the index branches.
    String patternMisc2 = buildPatternCondition(s0, pns2, pns, pv);
    // Sorts by NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION.
    String termCond = " ORDER BY 4, 7, 6, 8 FOR FETCH ONLY";

    s0.release();

    String s = null;
    // With the unique flag, only branches limited to UNIQUERULE 'U' are used. The statistics row
    // is added in both cases.
    if (up) {
      s = qs00 + patternMisc + unionAll + qs3 + patternMisc + unionAll + qs4 + patternMisc2;
    } else if (!up) {
      s = qs0 + patternMisc + unionAll + qs1 + patternMisc + unionAll + qs4 + patternMisc2;
    }
    // Each pattern suffix starts with AND, so it attaches to the WHERE of the branch just before
    // it.
    return s + termCond;
  }


  public String getTypeMappingsQuery(MetaDataRequest s0, MetaDataSession s1) {
    s1.begin();

    String cl = (String) s0.getParameter(1);

    if (cl != null && !matchesCatalog(cl)) {
      s0.release();
      return null;
    }
    String d = db;
    String[] pns = readSearchArgs(s0, 1, 3);
    // Must be a non-null int array. An empty array builds no branch and the method returns null.
    int[] typeIds = (int[]) s0.getParameter(4);
    s0.release();
    String s = "SELECT '" + d + "', TYPESCHEMA, TYPENAME, REMOTE_TYPNAME, 0, REMARKS FROM " + catalogSchema
        + ".TYPEMAPPINGS";

    String cond = " WHERE TYPESCHEMA LIKE ? AND TYPENAME LIKE ? ";
    String clauseCond = " AND TYPEID = ? ";
    String termCond = " ORDER BY 2, 3 FOR FETCH ONLY";
    String[] pns2 = new String[] {"?", pns[2], pns[3]};
    String[] pnsCntlx = new String[] {"?", "0"};

    StringBuilder sb = new StringBuilder();
    // The LIKE condition is bound once and reused for every type id branch.
    StringFormatter.bindParameters(cond, pns2, sb, true);
    String boundCond = sb.toString();
    // Cleared so the buffer holds only the per-type branches.
    sb.delete(0, sb.length());

    // one union branch per requested type id
    for (int i = 0; i < typeIds.length; i++) {
      String query = s + boundCond + clauseCond;
      pnsCntlx[1] = String.valueOf(typeIds[i]);
      StringFormatter.bindParameters(query, pnsCntlx, sb, false);

      if (sb.length() > 0) {
        StringFormatter.bindParameters(unionAll, null, sb, true);
      }
    }

    // No branch was built, so null is returned instead of SQL.
    if (sb != null && sb.length() > 20) {
      sb.append(termCond);
      return sb.toString();
    }
    return null;
  }

  public String getTablesAndSynonymsQuery(MetaDataRequest s0,
      MetaDataSession s1, boolean allowQual) {
    // Typed mode builds one branch per requested type instead.
    if (typedTableQuery) {
      return getTableTypesQuery(s0, s1, allowQual);
    }
    s1.begin();

    String cl = (String) s0.getParameter(1);

    if (cl != null && !matchesCatalog(cl)) {
      s0.release();
      return null;
    }
    // A null type list falls back to the default types. An empty array means nothing was requested
    // and yields null.
    String[] types = (String[]) s0.getParameter(4);
    if (types == null) {
      types = getSelectedTypes();
    } else if (types.length == 0) {
      s0.release();
      return null;
    }

    String patternCond = buildPatternCondition(s0,
        new String[] {" AND TRIM(TRAILING FROM A.CREATOR) ", " AND A.NAME "},
        readSearchArgs(s0, 2, 3), new int[] {2, 3});

    StringBuilder sb = new StringBuilder(2048);

    boolean tSel = false;
    boolean sSel = false;
    // Builds at most one synonym branch and one table branch. The table branch covers every other
    // requested type through appendTypeFilter, so later non-synonym entries add no SELECT. The
    // loop stops once both exist.
    for (int i = 0; i < types.length; i++) {
      String type = types[i];
      // Once the synonym branch exists, a repeated SYNONYM entry takes the table branch if that
      // branch is still missing.
      if (!sSel && (type.equals("SYNONYM") || type.equals("SYNONYMS"))) {
        if (tSel) {
          sb.append(union);
        }
        sb.append("SELECT DISTINCT '").append(db).append("', A.CREATOR, A.NAME,");
        sb.append("'").append("SYNONYM").append("', ");
        sb.append("' ', ").append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
        sb.append(" FROM ").append(catalogSchema).append(".SYSSYNONYMS A");
        // With allowQual, only objects on which the grantee, PUBLIC or PUBLIC* holds SELECT ('Y'
        // or 'G') are listed.
        if (allowQual) {
          sb.append(", ").append(catalogSchema).append(".SYSTABAUTH B ");
          sb.append("WHERE A.TBNAME = B.TTNAME AND B.GRANTEE IN ('").append(grantee)
              .append("','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
        } else {
          // Gives the AND-prefixed pattern condition a WHERE to attach to.
          sb.append(" WHERE 1 = 1");
        }
        sSel = true;
      } else if (!tSel) {
        if (sSel) {
          sb.append(union);
        }
        sb.append("SELECT DISTINCT '").append(db).append("', A.CREATOR, A.NAME,");
        appendTableTypeColumn(sb).append(", ");
        sb.append("A.REMARKS, ")
            .append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)");
        sb.append(" FROM ").append(catalogSchema).append(".SYSTABLES A");
        if (allowQual) {
          sb.append(", ").append(catalogSchema).append(".SYSTABAUTH B ");
          // The OR admits system tables whatever their grants.
          String systemTableCond = tableTypeNames.get("SYSTEM TABLE");
          sb.append("WHERE (").append(systemTableCond).append(" OR A.NAME = B.TTNAME) AND B.GRANTEE IN ('").append(grantee)
              .append("','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
        } else {
          sb.append(" WHERE 1 = 1");
        }
        appendTypeFilter(sb, types);
        tSel = true;
      }
      // Appended after each branch because every branch ends in an open WHERE.
      sb.append(patternCond);
      if (tSel && sSel) {
        break;
      }
    }

    s0.release();

    // Sorts by TABLE_TYPE, schema, then name.
    sb.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
    return sb.toString();
  }

  public String getTableTypesQuery(MetaDataRequest s0, MetaDataSession s1,
      boolean allowQual) {
    s1.begin();

    String[] patternNames = new String[] {" AND TRIM(TRAILING FROM A.CREATOR) ", " AND A.NAME "};

    String cl = (String) s0.getParameter(1); // catalog name

    if (cl != null && !matchesCatalog(cl)) {
      s0.release();
      return null;
    }
    String d = db;

    String[] pns = readSearchArgs(s0, 2, 3);
    int[] pv = new int[] {2, 3};

    String selectPrefix = "SELECT DISTINCT '" + d + "', A.CREATOR, A.NAME,";
    String patternCond = buildPatternCondition(s0, patternNames, pns, pv);

    String tableQuery;
    String viewQuery;
    String aliasQuery;
    String synonymQuery;
    String hierarchyQuery;
    String nicknameQuery;
    String summaryQuery;
    String systemTableQuery;
    // Only the TABLE, VIEW, ALIAS and SYNONYM branches depend on grants. The other four are the
    // same in both modes.
    if (allowQual) {
      // Objects created by SYSIBM, SYSCAT or the catalog schema are left out here and appear only
      // under SYSTEM TABLE.
      tableQuery = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE A.TYPE IN ('T', 'G', 'X')  AND A.NAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND NOT (A.CREATOR IN ('SYSIBM', 'SYSCAT', '"
          + catalogSchema + "'))";
      viewQuery = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE TYPE = 'V' AND A.NAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      aliasQuery = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A," + catalogSchema
          + ".SYSTABAUTH B WHERE TYPE = 'A' AND A.TBNAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      synonymQuery = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSSYNONYMS A," + catalogSchema
          + ".SYSTABAUTH B  WHERE A.TBNAME = B.TTNAME AND B.GRANTEE IN ('" + grantee
          + "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
      hierarchyQuery = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'H'";
      nicknameQuery = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'N'";
      summaryQuery = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'S'";
      systemTableQuery = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE CREATOR = '" + catalogSchema + "'";
    } else {
      tableQuery = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema
          + ".SYSTABLES A WHERE A.TYPE  IN ('T', 'G', 'X')  AND NOT (A.CREATOR IN ('SYSIBM', 'SYSCAT', '"
          + catalogSchema + "'))";
      viewQuery = " 'VIEW', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'V'";
      aliasQuery = " 'ALIAS', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'A'";
      synonymQuery = " 'SYNONYM', ' ', nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSSYNONYMS A WHERE 1=1";
      hierarchyQuery = " 'HIERARCHY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'H'";
      nicknameQuery = " 'NICKNAME', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'N'";
      summaryQuery = " 'SUMMARY', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE TYPE = 'S'";
      systemTableQuery = " 'SYSTEM TABLE', REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
          + catalogSchema + ".SYSTABLES A WHERE CREATOR = '" + catalogSchema + "'";
    }
    String termCond = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
    // Read before release(), which ends access to the request.
    String[] types = (String[]) s0.getParameter(4);
    s0.release();

    StringBuilder sb = new StringBuilder();
    // aliases are selected at most once, also when synonyms map to them
    boolean aliasSelected = false;
    // Unknown type names add no branch. If nothing matches, an empty string is returned rather
    // than null.
    if (types == null) {
      types = getSelectedTypes();
    }
    for (int i = 0; i < types.length; i++) {
      String nyk = null;
      if (types[i].equals("TABLE")) {
        nyk = selectPrefix + tableQuery;
      }
      if (types[i].equals("VIEW")) {
        nyk = selectPrefix + viewQuery;
      }
      if (types[i].equals("ALIAS") && !aliasSelected) {
        nyk = selectPrefix + aliasQuery;
        aliasSelected = true;
      }
      // Only server level 3 reads SYSSYNONYMS. Other levels answer synonyms with the alias branch,
      // which aliasSelected keeps to one copy even when ALIAS is also requested.
      if (types[i].equals("SYNONYMS") || types[i].equals("SYNONYM")) {
        if (connection.drdaSession.serverLevel == 3) {
          nyk = selectPrefix + synonymQuery;
        } else if (!aliasSelected) {
          nyk = selectPrefix + aliasQuery;
          aliasSelected = true;
        }
      }
      if (types[i].equals("NICKNAME")) {
        nyk = selectPrefix + nicknameQuery;
      }
      if (types[i].equals("SUMMARY TABLE")) {
        nyk = selectPrefix + summaryQuery;
      }
      if (types[i].equals("HIERARCHY TABLE")) {
        nyk = selectPrefix + hierarchyQuery;
      }
      if (types[i].equals("SYSTEM TABLE")) {
        nyk = selectPrefix + systemTableQuery;
      }
      // Repeated type names add repeated branches, and UNION drops the duplicate rows they
      // produce.
      if (nyk != null) {
        String part = nyk + patternCond;
        if (sb.length() > 0) {
          sb.append(union);
        }
        sb.append(part);
      }
    }
    String result = sb.toString();
    // The ORDER BY is appended only when at least one branch exists.
    if (result != null && result.trim().length() > 0) {
      result = result + termCond;
    }
    return result;
  }
}

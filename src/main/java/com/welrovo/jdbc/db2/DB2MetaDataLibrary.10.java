package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

/**
 * Builds the SQL text for key and index metadata. Each method returns the statement, or null when
 * the requested catalog is rejected, and calls request.finish() on every path.
 */
public class DB2MetaDataLibrary
{
    // 数据库名称
    public String db = null;

    /**
     * Qualifies every catalog table named in the generated FROM clauses (SYSINDEXES, SYSKEYS,
     * SYSRELS, SYSFOREIGNKEYS, SYSTABLES).
     */
    private String catalogSchema;

    /**
     * Shared by every builder. The spaces on both sides are required because each branch ends with
     * its condition and has no trailing blank.
     */
    public static String unionAll = " UNION ALL ";

    //返回外部键SQL
    public String getExportedKeys(MetaDataRequest request, MetaDataSession session)
    {
        // Rows pair the primary key of the tables matched by arguments 2 and 3 with the foreign
        // keys that reference it. The select-list order is fixed and the ORDER BY ordinals depend
        // on it: PK catalog, schema, table and column; FK catalog, schema, table and column; key
        // sequence, update rule, delete rule, FK name, PK name and deferrability.
        session.checkOpen();
        String catalog = (String) request.getArgument(1);

        // A null catalog skips the check. A non-null one that matchesCatalog rejects yields null
        // instead of SQL.
        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.finish();
            return null;
        }

        // filters, searchArgs and col are parallel: index i pairs a column prefix with argument
        // position col[i]. TRIM(TRAILING) compares the creator with trailing blanks removed.
        String[] filters = new String[]{" AND TRIM(TRAILING FROM RT.REFTBCREATOR) ", " AND RT.REFTBNAME "};
        String[] searchArgs = readSearchArgs(request, 2, 3);
        int[] col = new int[]{2, 3};

        // The four branches differ only in the DELETERULE letter and the delete-rule value that
        // follows the constant update rule 3. The pairs are 'A' with 3, 'C' with 0, 'N' with 2 and
        // 'R' with 1. Deferrability is always 7. Keep these pairs in step when editing any branch.
        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT").append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME")
                .append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'R'");

        // Built once and appended after every branch, so all four are filtered alike. It must come
        // after each branch's last AND clause.
        String condition = buildPatternCondition(request, filters, searchArgs, col);
        // Ordinals refer to select-list positions: 6, 7 and 9 are FT.CREATOR, FT.TBNAME and
        // FT.COLSEQ, so rows group by referencing table in key order.
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        // Called after buildPatternCondition, which is the last use of request.
        request.finish();
        // The result has the shape A-branch + c + " UNION ALL " + C-branch + c + " UNION ALL " +
        // N-branch + c + " UNION ALL " + R-branch + c + " ORDER BY 6, 7, 9 FOR FETCH ONLY". The
        // ORDER BY sorts the whole union. UNION ALL keeps every row, and the branches cannot
        // overlap because each fixes a different DELETERULE.
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }

    public String getImportedKeys(MetaDataRequest request, MetaDataSession session)
    {
        // Same four-branch query as getExportedKeys. Here arguments 5 to 7 name the referencing
        // table, so the filters test RT.CREATOR and RT.TBNAME rather than the referenced side.
        session.checkOpen();
        String catalog = (String) request.getArgument(5);

        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.finish();
            return null;
        }

        String[] filters = new String[]{" AND TRIM(TRAILING FROM RT.CREATOR) ", " AND RT.TBNAME "};
        String[] searchArgs = readSearchArgs(request, 6, 7);
        int[] col = new int[]{6, 7};

        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'R'");

        String condition = buildPatternCondition(request, filters, searchArgs, col);
        // 2, 3 and 9 are IT.TBCREATOR, IT.TBNAME and FT.COLSEQ, so rows group by referenced table
        // in key order.
        String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";
        request.finish();
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }

    public String getCrossReference(MetaDataRequest request, MetaDataSession session)
    {
        // Arguments 1 to 3 select the referenced side and 5 to 7 the referencing side. Each branch
        // also joins FT.TBNAME = RT.TBNAME.
        session.checkOpen();

        String pkCatalog = (String) request.getArgument(1);
        String fkCatalog = (String) request.getArgument(5);
        // Returns null for a non-null pk catalog that does not match, or for an fk catalog that
        // matchesCatalog rejects.
        if (((pkCatalog != null) && !matchesCatalog(pkCatalog)) || !matchesCatalog(fkCatalog)) {
            request.finish();
            return null;
        }

        // The empty prefixes at index 0 and 3 pair with the -1 slots in col.
        String[] filters = new String[]{"", " AND TRIM(TRAILING FROM RT.REFTBCREATOR) ", " AND RT.REFTBNAME ", "",
                " AND TRIM(TRAILING FROM RT.CREATOR) ", " AND RT.TBNAME "};
        String[] searchArgs = readSearchArgs(request, 0, 0);
        // -1 marks a filter slot that takes no argument
        int[] col = new int[]{-1, 2, 3, -1, 6, 7};

        StringBuilder noAction = new StringBuilder();
        noAction.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(3)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'A'");
        StringBuilder cascade = new StringBuilder();
        cascade.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(0)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'C'");
        StringBuilder setNull = new StringBuilder();
        setNull.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(2)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR")
                .append(" AND IT.NAME = PT.IXNAME").append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR")
                .append(" AND FT.RELNAME = RT.RELNAME").append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME")
                .append(" AND PT.COLSEQ = FT.COLSEQ").append(" AND RT.DELETERULE = 'N'");
        StringBuilder restrict = new StringBuilder();
        restrict.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, PT.COLNAME, '").append(db).append("', FT.CREATOR, FT.TBNAME, FT.COLNAME, FT.COLSEQ,")
                .append(3).append(", ").append(1)
                .append(", RT.RELNAME, IT.NAME, ").append(7).append(" FROM ").append(catalogSchema).append(".SYSINDEXES IT, ")
                .append(catalogSchema).append(".SYSKEYS PT, ").append(catalogSchema).append(".SYSRELS RT, ").append(catalogSchema).append(".SYSFOREIGNKEYS FT")
                .append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.CREATOR = PT.IXCREATOR").append(" AND IT.NAME = PT.IXNAME")
                .append(" AND IT.TBNAME = RT.REFTBNAME").append(" AND IT.TBCREATOR = RT.REFTBCREATOR").append(" AND FT.RELNAME = RT.RELNAME")
                .append(" AND FT.CREATOR = RT.CREATOR").append(" AND FT.TBNAME = RT.TBNAME").append(" AND PT.COLSEQ = FT.COLSEQ")
                .append(" AND RT.DELETERULE = 'R'");

        String condition = buildPatternCondition(request, filters, searchArgs, col);
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.finish();
        return noAction + condition + unionAll + cascade + condition + unionAll + setNull + condition + unionAll + restrict + condition + orderBy;
    }

    public String getIndexInfo(MetaDataRequest request, MetaDataSession session)
    {
        // Columns: catalog, table schema, table name, non-unique flag, index schema, index name,
        // type, column sequence, column name, ordering, a cardinality that is always null, 0 and '
        // '.
        session.checkOpen();

        String catalog = (String) request.getArgument(1);
        if ((catalog != null) && !matchesCatalog(catalog)) {
            request.finish();
            return null;
        }

        String[] filters = new String[]{" AND TRIM(TRAILING FROM IT.CREATOR) ", " AND IT.TBNAME "};
        String[] nameFilters = new String[]{" AND TRIM(TRAILING FROM CREATOR) ", " AND NAME "};
        String[] searchArgs = readSearchArgs(request, 2, 3);
        int[] col = new int[]{2, 3};

        // Argument 4 must be a Boolean. A null value throws NullPointerException when unboxed.
        boolean unique = (Boolean) request.getArgument(4);

        //clustered
        StringBuilder clustered = new StringBuilder();
        // The CASE gives 1 for UNIQUERULE 'D' and 0 for every other value. The type column is 1
        // for clustered indexes, 3 for the others and 0 on table rows.
        clustered.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(1).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR").append(" AND IT.CLUSTERED = 'Y'");
        //clustered unique
        StringBuilder clusteredUnique = new StringBuilder();
        // The unique variants exclude UNIQUERULE 'D', the only value the CASE maps to a non-unique
        // flag of 1.
        clusteredUnique.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(1).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR")
                .append(" AND IT.CLUSTERED = 'Y'").append(" AND IT.UNIQUERULE <> 'D'");
        //non-clustered
        StringBuilder nonClustered = new StringBuilder();
        nonClustered.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(3).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR").append(" AND IT.CLUSTERED <> 'Y'");
        //non-clustered unique
        StringBuilder nonClusteredUnique = new StringBuilder();
        nonClusteredUnique.append("SELECT '").append(db).append("', IT.TBCREATOR, IT.TBNAME, CASE IT.UNIQUERULE WHEN 'D' THEN 1 WHEN '1' THEN 0 WHEN '0' THEN 0 ELSE 0 END CASE, IT.CREATOR, IT.NAME, ")
                .append(3).append(", KT.COLSEQ, KT.COLNAME, KT.ORDERING,")
                .append(" CAST(NULL AS INT) AS CARDINALITY, 0, ' '")
                .append(" FROM ").append(catalogSchema).append(".SYSKEYS KT, ").append(catalogSchema).append(".SYSINDEXES IT")
                .append(" WHERE KT.IXNAME = IT.NAME").append(" AND KT.IXCREATOR = IT.CREATOR")
                .append(" AND IT.CLUSTERED <> 'Y'").append(" AND IT.UNIQUERULE <> 'D'");

        String indexCondition = buildPatternCondition(request, filters, searchArgs, col);

        //table
        StringBuilder table = new StringBuilder();
        // One row per SYSTABLES entry with a non-blank NAME. NULLIF('','') supplies a typed null
        // for each index column.
        table.append("SELECT '").append(db).append("', CREATOR, NAME, 0, NULLIF('',''), NULLIF('',''), ")
                .append(0).append(", 0, NULLIF('',''), NULLIF('',''), CAST(NULL AS INT) AS CARDINALITY, 0, NULLIF('','')")
                .append(" FROM ").append(catalogSchema).append(".SYSTABLES")
                .append(" WHERE NAME <> ' '");
        // SYSTABLES has no IT alias, so the same arguments are applied through the unqualified
        // CREATOR and NAME prefixes.
        String tableCondition = buildPatternCondition(request, nameFilters, searchArgs, col);

        // 4, 7, 6 and 8 are the non-unique flag, type, index name and column sequence. Table rows
        // (flag 0, type 0) therefore sort ahead of every index with flag 0, and indexes with flag
        // 1 come last.
        String orderBy = " ORDER BY 4, 7, 6, 8 FOR FETCH ONLY";
        new StringBuilder();
        // Called after the second buildPatternCondition call, which is the last use of request.
        request.finish();
        String sql = null;
        if (unique) {
            sql = clusteredUnique + indexCondition + unionAll + nonClusteredUnique + indexCondition + unionAll + table + tableCondition;
        } else if (!unique) {
            sql = clustered + indexCondition + unionAll + nonClustered + indexCondition + unionAll + table + tableCondition;
        }
        return sql + orderBy;
    }

    //超类表
    public String getSuperTables(MetaDataRequest request, MetaDataSession session)
    {
        return null;
    }
}

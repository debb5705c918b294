package com.welrovo.jdbc.db2;
import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

// Builds the SQL text that answers the DB2 metadata calls.
public class DB2MetaDataLibrary {
    /**
     * Must be set before getIndexColumns runs with a catalog argument, because compareTo is called
     * on it; the other methods write it into the SQL as a quoted literal.
     */
    public String db = null;
    /**
     * Separator between the union branches in getForeignKeys and getCrossReferences.
     */
    public static String unionAll = " UNION ALL ";
    private String catalogSchema;

    public String getIndexColumns(MetaDataRequest request, MetaDataSession session) {
        // Runs before any argument is read or the request is released.
        session.checkOpen();
        // TRIM(TRAILING FROM ...) drops trailing blanks from the stored schema name before it is
        // compared with the search argument.
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM CT.TABSCHEMA) ", " AND CT.TABNAME "};
        String[] args = readSearchArgs(request, 10, 11);
        int[] argIndexes = new int[]{10, 11};
        // Argument 12 must be a non-null Boolean, since unboxing null throws NullPointerException.
        boolean includeNullable = ((Boolean) request.getArgument(12)).booleanValue();
        String catalog = (String) request.getArgument(9);
        // The two queries are identical except at the end: this one ends with a space so the
        // condition can follow, and the other adds the NULLS = 'N' filter.
        String anyNullQuery = new StringBuilder().append("SELECT 2, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 1").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS CT, ").append("SYSCAT.INDEXES IT, ").append("SYSCAT.INDEXCOLUSE ICUT").append(" WHERE IT.UNIQUERULE <> 'D'").append(" AND IT.TABSCHEMA = CT.TABSCHEMA").append(" AND IT.TABNAME=CT.TABNAME").append(" AND IT.INDNAME = ICUT.INDNAME").append(" AND CT.COLNAME = ICUT.COLNAME").append(" ").toString();
        String notNullQuery = new StringBuilder().append("SELECT 2, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 1").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS CT, ").append("SYSCAT.INDEXES IT, ").append("SYSCAT.INDEXCOLUSE ICUT").append(" WHERE IT.UNIQUERULE <> 'D'").append(" AND IT.TABSCHEMA = CT.TABSCHEMA").append(" AND IT.TABNAME=CT.TABNAME").append(" AND IT.INDNAME = ICUT.INDNAME").append(" AND CT.COLNAME = ICUT.COLNAME").append(" AND CT.NULLS = 'N'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        String orderBy = " ORDER BY 1 FOR FETCH ONLY";
        // Every argument read and the condition build happen above this release; any new read of
        // the request belongs above it too.
        request.release();
        String sql;
        if (includeNullable) {
            sql = new StringBuilder().append(anyNullQuery).append(condition).toString();
        } else {
            sql = new StringBuilder().append(notNullQuery).append(condition).toString();
        }
        // Another catalog than this database yields an empty result.
        if (catalog != null && this.db.compareTo(catalog) != 0) {
            // Appended after the pattern condition and before ORDER BY, so the sort clause stays
            // last in the statement.
            sql = new StringBuilder().append(sql).append(" AND 0=1 ").toString();
        }
        return new StringBuilder().append(sql).append(orderBy).toString();
    }

    public String getIdentityColumns(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME "};
        String catalog = (String) request.getArgument(1);
        // A non-null catalog that does not match makes the method release the request and return
        // null instead of SQL, so callers must handle null. A null catalog skips the check.
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String condition = buildPatternCondition(request, clauses, readSearchArgs(request, 10, 11), new int[]{10, 11});
        request.release();
        // Selects only columns with NULLS = 'N' and GENERATED = 'A'; unlike the other queries,
        // this one has no ORDER BY.
        String query = new StringBuilder().append("SELECT 0, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 0").append(" FROM  ").append(this.catalogSchema).append(".COLUMNS WHERE NULLS = 'N' AND GENERATED = 'A' ").toString();
        return new StringBuilder().append(query).append(condition).toString();
    }

    public String getPrimaryKeys2(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        // The schema and table filters apply to the primary-key index IT, so they select by the
        // table that owns the key.
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM IT.TABSCHEMA) ", " AND IT.TABNAME "};
        String[] args = readSearchArgs(request, 2, 3);
        int[] argIndexes = new int[]{2, 3};
        // The database name goes into the SQL as a quoted literal, so every row's first column
        // carries it rather than a value read from the catalog tables.
        String query = new StringBuilder().append("SELECT DISTINCT '").append(db).append("', IT.TABSCHEMA, IT.TABNAME, KT.COLNAME, KT.COLSEQ, IT.INDNAME").append(" FROM ").append(this.catalogSchema).append(".INDEXCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT").append(" WHERE IT.UNIQUERULE = 'P'").append(" AND IT.INDSCHEMA = KT.INDSCHEMA").append(" AND KT.INDNAME = IT.INDNAME").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        // Sorts by the fourth select column, KT.COLNAME.
        String orderBy = " ORDER BY 4 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(query).append(condition).append(orderBy).toString();
    }

    public String getForeignKeys(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        // Both filters apply to IT, which is joined to the parent table PT, so the search
        // arguments select by the referenced table.
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM IT.DEFINER) ", " AND IT.TABNAME "};
        String[] args = readSearchArgs(request, 2, 3);
        int[] argIndexes = new int[]{2, 3};
        // The four branches differ only in DELETERULE and the eleventh column: 'A' gives 3, 'C'
        // gives 0, 'N' gives 2 and 'R' gives 1. The tenth column is always 3 and the fourteenth
        // always 7.
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        // Sorts by FT.TABSCHEMA, FT.TABNAME and PT.COLSEQ, the sixth, seventh and ninth select
        // columns.
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        // The condition follows each SELECT because it filters only that branch; the ORDER BY
        // comes once, after the last branch, and sorts the whole union.
        return new StringBuilder().append(deleteNoAction).append(condition).append(unionAll).append(deleteCascade).append(condition).append(unionAll).append(deleteSetNull).append(condition).append(unionAll).append(deleteRestrict).append(condition).append(orderBy).toString();
    }

    public String getExportedKeys2(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(5);
        if (catalog != null && !matchesCatalog(catalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{" AND TRIM(TRAILING FROM IT.DEFINER) ", " AND FT.TABNAME "};
        String[] args = readSearchArgs(request, 6, 7);
        int[] argIndexes = new int[]{6, 7};
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, '").append(db).append("', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE PT, ").append(this.catalogSchema).append(".KEYCOLUSE FT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = PT.TABSCHEMA AND IT.TABNAME = PT.TABNAME AND PT.TABSCHEMA = RT.REFTABSCHEMA AND PT.TABNAME = RT.REFTABNAME AND FT.TABSCHEMA = RT.TABSCHEMA AND FT.TABNAME = RT.TABNAME AND PT.COLSEQ = FT.COLSEQ AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        // Sorts by PT.TABSCHEMA, PT.TABNAME and PT.COLSEQ, the second, third and ninth select
        // columns.
        String orderBy = " ORDER BY 2, 3, 9 FOR FETCH ONLY";
        request.release();
        // Plain UNION here drops duplicate rows within and across the four branches, where the
        // other key queries keep them with UNION ALL.
        return new StringBuilder().append(deleteNoAction).append(condition).append(" UNION ").append(deleteCascade).append(condition).append(" UNION ").append(deleteSetNull).append(condition).append(" UNION ").append(deleteRestrict).append(condition).append(orderBy).toString();
    }

    public String getCrossReferences(MetaDataRequest request, MetaDataSession session) {
        session.checkOpen();
        String catalog = (String) request.getArgument(1);
        String foreignCatalog = (String) request.getArgument(5);
        // A non-null catalog at argument 1 that does not match, or a foreign catalog at argument 5
        // that fails matchesCatalog, returns null after the request is released.
        if ((catalog != null && !matchesCatalog(catalog)) || !matchesCatalog(foreignCatalog)) {
            request.release();
            return null;
        }
        String db = this.db;
        String[] clauses = new String[]{"", " AND TRIM(TRAILING FROM RT.REFTABSCHEMA) ", " AND RT.REFTABNAME ", "", " AND TRIM(TRAILING FROM RT.TABSCHEMA) ", " AND RT.TABNAME "};
        String[] args = readSearchArgs(request, 0, 0);
        // Parallel to clauses: slots 0 and 3 hold an empty clause and index -1, so the parent-side
        // filters sit at slots 1 and 2 (arguments 2 and 3) and the child-side filters at slots 4
        // and 5 (arguments 6 and 7).
        int[] argIndexes = new int[]{-1, 2, 3, -1, 6, 7};
        // Column names come from RT.PK_COLNAMES and RT.FK_COLNAMES of the constraint; KT is joined
        // on the parent side only and supplies KT.COLSEQ.
        String deleteNoAction = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(3).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'A'").toString();
        String deleteCascade = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(0).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'C'").toString();
        String deleteSetNull = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(2).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'N'").toString();
        String deleteRestrict = new StringBuilder().append("SELECT '").append(db).append("', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, '").append(db).append("', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,").append(3).append(", ").append(1).append(", RT.CONSTNAME, IT.INDNAME, ").append(7).append(" FROM ").append(this.catalogSchema).append(".REFERENCES RT, ").append(this.catalogSchema).append(".KEYCOLUSE KT, ").append(this.catalogSchema).append(".INDEXES IT WHERE IT.UNIQUERULE = 'P' AND IT.DEFINER = KT.TABSCHEMA AND IT.TABNAME = KT.TABNAME AND KT.TABSCHEMA = RT.REFTABSCHEMA AND KT.TABNAME = RT.REFTABNAME AND RT.DELETERULE = 'R'").toString();
        String condition = buildPatternCondition(request, clauses, args, argIndexes);
        // Sorts by RT.TABSCHEMA, RT.TABNAME and KT.COLSEQ, the sixth, seventh and ninth select
        // columns.
        String orderBy = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        request.release();
        return new StringBuilder().append(deleteNoAction).append(condition).append(unionAll).append(deleteCascade).append(condition).append(unionAll).append(deleteSetNull).append(condition).append(unionAll).append(deleteRestrict).append(condition).append(orderBy).toString();
    }
}

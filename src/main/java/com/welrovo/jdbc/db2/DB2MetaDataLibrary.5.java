package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

// Builds the SQL text for the JDBC metadata queries against the DB2 catalog views
// (procedures, procedure columns, functions, function columns, schemas, catalogs and privileges).
public class DB2MetaDataLibrary {
    /**
     * The catalog name. It is reported as a quoted literal, and request catalogs are checked
     * against it.
     */
    public String db = null;
    public static String unionAll = " UNION ALL ";
    private DB2ImplConnection     _conn;
    private String catalogSchema;

    //  *************************************************
    //  Meta Data builder queries.....
    //  *************************************************
    public String  getProcedures( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();
        String procCat = (String)req.getArg( 1 );

        // A null catalog argument matches anything. A catalog that does not match returns null,
        // after the request has been released.
        if( procCat != null && ! matchesCatalog( procCat) ) {
            req.release();
            return null;
        }

        String catalog = db;
        // Entries line up with iomap: schema against argument 2, name against argument 3. Trailing
        // blanks are trimmed from the schema before comparing.
        String[] qualComp = {
                " AND TRIM(TRAILING FROM PROCSCHEMA) ",
                " AND PROCNAME ",
        };
        String[] patnArgs = readSearchArgs(req,2,3);
        int[] iomap = { 2, 3 };

        // procedures without result sets report type 1, those returning result sets type 2
        String query = "SELECT '', PROCSCHEMA, PROCNAME, 0, 0, 0, REMARKS, 1, SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCEDURES" +
                " WHERE RESULT_SETS = 0 ";

        String query2 = "SELECT '', PROCSCHEMA, PROCNAME, 0, 0, 0, REMARKS, 2, SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCEDURES" +
                " WHERE RESULT_SETS > 0 ";

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // Each UNION ALL branch has its own WHERE, so the filter must be appended to both.
        query = query + qual;
        query2 = query2 + qual;

        query = query + unionAll + query2;
        // Columns 2, 3 and 9 are schema, procedure name and specific name.
        query = query + " ORDER BY 2, 3, 9";

        req.release();
        return( query );
    }

    public String getProcedureColumns( MetaDataRequest req, MetaDataSession session )
    {
        String procCat = (String)req.getArg( 1 );

        if( procCat != null && ! matchesCatalog( procCat) ) {
            req.release();
            return null;
        }

        String catalog = db;

        String orderBy = null;

        // The sort columns are read from the session before session.reset() below, so keep this
        // block ahead of the reset. Non-positive sort columns are skipped.
        if( session.getSortCount() > 0 )
        {
            orderBy = " ORDER BY ";

            for( int i = 0; i < session.getSortCount(); ++i )
            {
                int col = session.getSortColumn( i );

                if( col > 0 )
                {
                    String val = String.valueOf( col );

                    if( i > 0 )
                        orderBy += ",";
                    orderBy += val;
                }
            }
            // Column 18 is ORDINAL, so rows with equal caller sort keys still come out in
            // parameter order.
            orderBy += ", 18 FOR FETCH ONLY"
            ;
        }

        session.reset();

        // These expressions stay in the order schema, procedure name, parameter name. Each begins
        // with AND because it is appended after an existing WHERE. The same qual is appended to
        // all six branches.
        String[] qualComp = {
                " AND TRIM(TRAILING FROM PROCSCHEMA) ",
                " AND PROCNAME ",
                " AND PARMNAME ",
        };

        String[] patnArgs = readSearchArgs(req,2,4);
        int[] iomap = { 2, 3, 4 };

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // PARM_MODE LIKE '%IN%' also matches INOUT, so the NOT IN ('INOUT') test keeps in-out
        // parameters out of the two IN branches. They are reported only by query5 and query6, with
        // IO type 2. OUT is type 4 and IN is type 1, matching the JDBC procedureColumn constants.
        String query = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "1, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'"+
                " AND PARM_MODE LIKE '%IN%'"+
                " AND NOT (PARM_MODE IN ('INOUT'))";

        query = query + qual;

        // Each parameter mode is split into a NOT NULL branch (NULLS has N, nullable 0, 'NO') and
        // a nullable branch (NULLS has Y, nullable 1, 'YES'). Every parameter therefore lands in
        // exactly one of the six branches.
        String query2 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "1, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'"+
                " AND PARM_MODE LIKE '%IN%'"+
                " AND NOT (PARM_MODE IN ('INOUT'))";

        query2 = query2 + qual;

        // Precision is given as a character width for date and time types. For example, 19 fits
        // yyyy-mm-dd hh:mm:ss, and 26 adds a dot and six fraction digits. Any other type reports
        // LENGTH unchanged.
        String query3 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "4, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'"+
                " AND PARM_MODE LIKE 'OUT%'";

        query3 = query3 + qual;
        String query4 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "4, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'"+
                " AND PARM_MODE LIKE 'OUT%'";

        query4 = query4 + qual;
        String query5 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "2, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "0,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'NO', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%N%'" +
                " AND PARM_MODE LIKE 'INOUT%'";

        query5 = query5 + qual;
        String query6 = "SELECT '', PROCSCHEMA, PROCNAME, PARMNAME, "+
                "2, "+ // IO Type
                "0," +
                " TYPENAME,"+
                " CASE WHEN TYPENAME = 'DATE' THEN 10" +
                " WHEN TYPENAME = 'TIME' THEN 8" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 10 THEN 26" +
                " WHEN TYPENAME = 'TIMESTAMP' AND LENGTH = 7 THEN 19" +
                " ELSE LENGTH END,"+
                " LENGTH,"+
                " SCALE,"+
                " 10,"+
                "1,"+
                " ' ',"+
                " '',"+
                " 0,"+
                " 0,"+
                " LENGTH"+
                ", ORDINAL,"+
                " 'YES', SPECIFICNAME "+
                " FROM " + catalogSchema + ".PROCPARMS" +
                " WHERE NULLS LIKE '%Y%'" +
                " AND PARM_MODE LIKE 'INOUT%'";

        query6 = query6 + qual;

        // Branch order does not decide row order, because an ORDER BY is always appended below.
        query =         query  + unionAll +
                query2 + unionAll  +
                query5 + unionAll  +
                query6 + unionAll  +
                query3 + unionAll  +
                query4 ;

        // Without caller sort columns, rows come out by schema, procedure name and ORDINAL.
        query =  (  orderBy != null ) ?
                query + orderBy :
                query + " ORDER BY 2, 3, 18"
                        +" FOR FETCH ONLY"
                ;

        req.release();

        return( query );
    }

    public String  getFunctions( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();
        String funcSchema;

        funcSchema = (String)req.getArg( 1 );

        if( funcSchema != null && ! matchesCatalog( funcSchema) ) {
            req.release();
            return null;
        }

        String catalog = db;
        String[] qualComp = {
                " AND TRIM(TRAILING FROM FUNCSCHEMA) ",
                " AND FUNCNAME ",
        };
        String[] patnArgs = readSearchArgs(req,2,3);
        int[] iomap = { 2, 3 };

        // skip cast functions
        String query =
                "SELECT '', "+
                "FUNCSCHEMA, "+
                "FUNCNAME, "+
                "REMARKS, "+
                "TYPE, "+
                "SPECIFICNAME " +
                " FROM " + catalogSchema + ".FUNCTIONS " +
                " WHERE CAST_FUNCTION = 'N'" +
                " AND ORIGIN IN ('Q', 'U') " ;

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // Column 1 is the constant empty catalog, so the effective order is schema, name and
        // specific name.
        query = query + qual + " ORDER BY 1, 2, 3, 6";

        req.release();

        return( query );
    }

    public String  getFunctionColumns( MetaDataRequest req, MetaDataSession session )
    {
        String funcSchema = (String)req.getArg( 1 );

        if( funcSchema != null && ! matchesCatalog( funcSchema) ) {
            req.release();
            return null;
        }
        String catalog = db;
        Object placeholder = null;
        session.reset();

        // The parameter-name pattern is matched against the same COALESCE expression that is
        // selected. A row with no PARMNAME is therefore found by the pattern RESULT_TYPE.
        String[] qualComp = {
                " AND TRIM(TRAILING FROM FP.FUNCSCHEMA) ",
                " AND FP.FUNCNAME ",
                " AND COALESCE(FP.PARMNAME, 'RESULT_TYPE') " };
        String[] patnArgs = readSearchArgs(req,2,4);
        int[] iomap = { 2, 3, 4 };

        String query =
                "SELECT '', " +
                        "FP.FUNCSCHEMA, "+
                        "FP.FUNCNAME, "+
                        "COALESCE(FP.PARMNAME, 'RESULT_TYPE'), "+
                        "FP.ROWTYPE ,"+
                        " 0," ; // SQL_TYPE

        // Only when charSetFor65535 is null or empty are character types with code page 0 reported
        // as FOR BIT DATA. Otherwise TYPENAME is passed through as stored.
        if (_conn.charSetFor65535 == null || _conn.charSetFor65535.length() == 0)
        {
            // report binary character types (code page 0) as FOR BIT DATA
            query = query +
                    "CASE" +
                    " WHEN FP.TYPENAME = 'VARCHAR' AND FP.CODEPAGE = 0 THEN 'VARCHAR() FOR BIT DATA'" +
                    " WHEN FP.TYPENAME = 'CHARACTER' AND FP.CODEPAGE = 0 THEN 'CHAR() FOR BIT DATA'" +
                    " ELSE FP.TYPENAME" +
                    " END";
        }
        else {
            query = query +"FP.TYPENAME" ;
        }

        // XML has no fixed length, so precision, length and octet length all report 2147483647,
        // the largest Java int.
        query = query+
                ", " +
                "CASE WHEN FP.TYPENAME = 'XML' THEN 2147483647" +
                " ELSE FP.LENGTH" +
                " END, " +
                "CASE WHEN FP.TYPENAME = 'XML' THEN 2147483647" +
                " ELSE FP.LENGTH" +
                " END, " +
                "FP.SCALE, "+
                "10, "+ // RADIX
                "1, "+ // NULLABLE
                "'', "+       // REMARKS
                "CASE WHEN FP.TYPENAME = 'XML' THEN 2147483647" +
                " ELSE FP.LENGTH" +
                " END, " +
                "FP.ORDINAL, " +
                "'', " +
                "FP.SPECIFICNAME " +
                " FROM " + catalogSchema + ".FUNCTIONS F, " + catalogSchema + ".FUNCPARMS FP " +
                " WHERE F.CAST_FUNCTION = 'N'" +
                " AND F.ORIGIN IN ('Q', 'U')" +
                " AND F.FUNCSCHEMA = FP.FUNCSCHEMA" +
                " AND F.FUNCNAME = FP.FUNCNAME ";

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // Column 15 is FP.ORDINAL and column 6 is the constant 0, so rows sort by schema, function
        // name, ordinal and then ROWTYPE.
        query = query + qual +
                " ORDER BY 2, 3, 6, 15, 5"
                +" FOR FETCH ONLY"
                ;

        req.release();

        return( query );
    }

    public String getSchemas( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();
        String catalog = null;

        if( req != null)
            catalog = (String)req.getArg( 2 );

        // Here the catalog is argument 2, and the check runs even when it is null, so
        // matchesCatalog decides the null case.
        if( !matchesCatalog( catalog) ) {
            req.release();
            return null;
        }

        String catalogStr = "'"+db+"'";
        // The connection's db value is returned as a literal catalog column on every schema row.
        String query = "select rtrim(schemaname),"+catalogStr+" from " + catalogSchema + ".schemata ORDER BY 1"
                +" FOR FETCH ONLY"
                ;

        return( query );
    }

    public String  getCatalogs( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();

        String catalog = db;
        String query;
        catalog = "'"+catalog+"'";
        // DISTINCT over a constant yields one row when TABLES has any row and none when it is
        // empty.
        query="SELECT DISTINCT " + catalog + " FROM " + catalogSchema + ".TABLES ORDER BY 1"
                +" FOR FETCH ONLY"
                ;

        return( query );
    }

    public String getColumnPrivileges( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();

        String table_cat = (String)req.getArg( 1 );

        if( table_cat != null && ! matchesCatalog( table_cat) ) {
            req.release();
            return null;
        }

        String catalog = db;
        String[] qualComp = {
                " AND TRIM(TRAILING FROM C.TABSCHEMA) ",
                " AND C.TABNAME ",
                " AND T.COLNAME " };

        String[] patnArgs = readSearchArgs(req,2,4);
        int[] iomap = { 2, 3, 4 };

        String header = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'UPDATE', ";

        // In COLAUTH, GRANTABLE G means grantable ('YES') and N means not ('NO'). Update and
        // reference privileges each need both branches.
        String query =
                header + "'YES'"+
                        " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                        " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                        " AND C.PRIVTYPE = 'U' AND C.GRANTABLE = 'G'";

        String query2 = header + "'NO'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'U' AND C.GRANTABLE = 'N'";

        String query3 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'REFERENCE', 'YES'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'R' AND C.GRANTABLE = 'G'";

        String query4 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'REFERENCE', 'NO'"+
                " FROM "+ catalogSchema + ".COLAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.COLNAME = T.COLNAME AND C.TABNAME = T.TABNAME"+
                " AND C.PRIVTYPE = 'R' AND C.GRANTABLE = 'N'";

        // table level privileges apply to every column of the table
        String query5 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'SELECT', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.SELECTAUTH = 'G'";

        String query6 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'SELECT', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.SELECTAUTH = 'Y'";

        String query7 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'INSERT', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.INSERTAUTH = 'G'";

        String query8 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'INSERT', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.INSERTAUTH = 'Y'";

        String query9 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'DELETE', 'YES'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.DELETEAUTH = 'G'";

        String query10 = "SELECT '"+catalog+"',"+
                "C.TABSCHEMA, C.TABNAME, T.COLNAME, C.GRANTOR, C.GRANTEE, 'DELETE', 'NO'"+
                " FROM "+ catalogSchema + ".TABAUTH C, "+ catalogSchema + ".COLUMNS T" +
                " WHERE C.TABSCHEMA = T.TABSCHEMA AND C.TABNAME = T.TABNAME"+
                " AND C.DELETEAUTH = 'Y'";

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // qual goes after every branch, because each branch carries its own WHERE.
        query = query + qual + unionAll;
        query = query + query2 + qual + unionAll;
        query = query + query3 + qual + unionAll;
        query = query + query4 + qual + unionAll;
        query = query + query5 + qual + unionAll;
        query = query + query6 + qual + unionAll;
        query = query + query7 + qual + unionAll;
        query = query + query8 + qual + unionAll;
        query = query + query9 + qual + unionAll;
        query = query + query10 + qual;

        // Rows are ordered by column name (4) and privilege name (7).
        query = query
                +" ORDER BY 4, 7"
                + " FOR FETCH ONLY"
                ;

        req.release();

        return( query );
    }


    public String getTablePrivileges( MetaDataRequest req, MetaDataSession session )
    {
        session.reset();

        String table_cat = (String)req.getArg( 1 );
        if( table_cat != null && ! matchesCatalog( table_cat) ) {
            req.release();
            return null;
        }
        String catalog = db;

        String[] qualComp = {
                " AND TRIM(TRAILING FROM TABSCHEMA) ",
                " AND TABNAME " };

        String[] patnArgs = readSearchArgs(req,2,3);
        int[] iomap = { 2, 3 };

        String qual = buildPatternCondition(req,qualComp,patnArgs,iomap);

        // Each branch adds a privilege name and an IS_GRANTABLE value after this header, giving
        // seven columns.
        String header = "SELECT '"+catalog+"',"+
                "TABSCHEMA,TABNAME,GRANTOR,GRANTEE,";

        String orderBy =
                " ORDER BY 2, 3, 6"
                        + " FOR FETCH ONLY";

        String p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11,p12,p13,p14,p15,p16;
        p1=p2= header+"'CONTROL',";
        p3=p4= header+"'ALTER',";
        p5=p6= header+"'DELETE',";
        p7=p8= header+"'INDEX',";
        p9=p10= header+"'INSERT',";
        p11=p12= header+"'REFERENCES',";
        p13=p14= header+"'SELECT',";
        p15=p16= header+"'UPDATE',";

        // grantable privileges report 'YES', plain ones 'NO'
        p1 = p1+"'YES'";
        p2 = p2+"'NO'";
        p3 = p3+"'YES'";
        p4 = p4+"'NO'";
        p5 = p5+"'YES'";
        p6 = p6 + "'NO'";
        p7 = p7+"'YES'";
        p8 = p8 + "'NO'";
        p9 = p9+"'YES'";
        p10 = p10 + "'NO'";
        p11 = p11+"'YES'";
        p12 = p12 + "'NO'";
        p13 = p13+"'YES'";
        p14 = p14 + "'NO'";
        p15 = p15+"'YES'";
        p16 = p16 + "'NO'";

        // In TABAUTH, a G in an auth column marks a grantable privilege and a Y a plain one. Each
        // privilege therefore has a YES branch and a NO branch.
        p1= p1+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE CONTROLAUTH LIKE '%G%'";
        p2= p2+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE CONTROLAUTH LIKE '%Y%'";
        p3 = p3+" FROM "+ catalogSchema + ".TABAUTH" +   " WHERE ALTERAUTH LIKE '%G%'";
        p4 = p4 +" FROM "+ catalogSchema + ".TABAUTH" +  " WHERE ALTERAUTH LIKE '%Y%'";
        p5 = p5+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE DELETEAUTH LIKE '%G%'";
        p6 = p6 +" FROM "+ catalogSchema + ".TABAUTH" +  " WHERE DELETEAUTH LIKE '%Y%'";
        p7 = p7+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE INDEXAUTH LIKE '%G%' ";
        p8 = p8 + " FROM "+ catalogSchema + ".TABAUTH" + " WHERE INDEXAUTH LIKE '%Y%'";
        p9 = p9+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE INSERTAUTH LIKE '%G%' ";
        p10 = p10 +" FROM "+ catalogSchema + ".TABAUTH" +  " WHERE INSERTAUTH LIKE '%Y%'";
        p11 = p11+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE REFAUTH LIKE '%G%' ";
        p12 = p12 + " FROM "+ catalogSchema + ".TABAUTH" + " WHERE REFAUTH LIKE '%Y%'";
        p13 = p13+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE SELECTAUTH LIKE '%G%' ";
        p14 = p14 + " FROM "+ catalogSchema + ".TABAUTH" + " WHERE SELECTAUTH LIKE '%Y%'";
        p15 = p15+" FROM "+ catalogSchema + ".TABAUTH" + " WHERE UPDATEAUTH LIKE '%G%' ";
        p16 = p16 + " FROM "+ catalogSchema + ".TABAUTH" + " WHERE UPDATEAUTH LIKE '%Y%'";

        // Every branch gets the same schema and table filter. Column 6 in the ORDER BY is the
        // privilege name.
        String query =
                p1+qual+ " UNION "+
                        p2+ qual+ unionAll+
                        p3+ qual+ unionAll+
                        p4+ qual+ unionAll+
                        p5+ qual+ unionAll+
                        p6+ qual + unionAll+
                        p7+ qual+ unionAll+
                        p8+ qual+ unionAll+
                        p9+ qual+ unionAll+
                        p10 + qual+ unionAll+
                        p11+ qual+ unionAll+
                        p12 + qual+ unionAll+
                        p13+ qual+ unionAll+
                        p14 + qual+ unionAll+
                        p15 + qual+ unionAll+
                        p16 + qual
                        + orderBy;

        req.release();
        return( query );
    }
}

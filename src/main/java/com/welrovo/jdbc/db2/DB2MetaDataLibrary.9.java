package com.welrovo.jdbc.db2;
import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

/**
 * Builds DB2 catalog SQL text for metadata calls, reading tables under catalogSchema; each method
 * returns the query, or null when the requested catalog does not match.
 */
public class DB2MetaDataLibrary {
	public String 	db				= null;

	public static String unionAll = " UNION ALL ";
	public static String union = " UNION ";

	private boolean	orderByRequested	= false;

	private String	catalogSchema;

	/**
	 * Column 18 of every branch is P.ORDINAL, so parameters stay in declared order within whatever
	 * sort is chosen.
	 */
	public String getProcedureColumns4(MetaDataRequest request,
			MetaDataSession session) {
		String schemaName = (String)request.getParameter(1);
		String catalogName = schemaName;	
		// A null parameter 1 skips the catalog check; a mismatch finishes the request and returns
		// null instead of SQL.
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.finish();
			return null;
		}
		String dblist = db;
		String procedureColumnOrderByClause = null;
		// Caller sort columns replace the default ORDER BY; only positive ordinals are used, and
		// 18 is always appended as the final tiebreak.
		if (orderByRequested && session.getSortColumnCount() > 0){
			String orderByClause =  " ORDER BY ";
			for (int index=0; index<session.getSortColumnCount(); index++) {
				int col = session.getSortColumn(index);
				if (col > 0) {
					String orderByCol = String.valueOf(col);
					if (index > 0)
						orderByClause += ",";
					orderByClause += orderByCol;
				}
			}
			orderByClause += ",18 FOR FETCH ONLY";
			procedureColumnOrderByClause = orderByClause;
		}
		// The sort columns are read from the session before it is reset.
		session.reset();
		
		String searchArgResults[] = readSearchArgs(request, 2, 4);
		String whereClauseTerms[] = { " AND TRIM(TRAILING FROM P.SCHEMA) ",
				" AND P.NAME ", " AND P.PARMNAME " };
		int whereClauseOrdinals[] = { 2, 3, 4 };

		String whereClause = buildPatternCondition(request,
				whereClauseTerms, searchArgResults, whereClauseOrdinals);

		// NULLIF of two identical literals is always NULL, giving a NULL column in every branch of
		// the UNION.
		final String tns = "NULLIF('','')";

		final String procCatalog ="'" + dblist + "'";
		// column type of the parameter: 1 = in, 2 = in/out, 4 = out
		final int colReturnValue = 1;
		final int colReturnInOut = 2;
		final int colReturnOut = 4;
		final String columnPrefix = procCatalog + ", P.SCHEMA, P.NAME, P.PARMNAME, ";
		// DATE and TIME get fixed display sizes; a TIMESTAMP of length 10 reports precision 26 and
		// scale 6 (19 characters plus a point and 6 fraction digits), and one of length 7 reports
		// 19 and scale 0.
		final String typeColumns = ", 0, P.TYPENAME, " +
		"CASE " +
		"WHEN P.TYPENAME = 'DATE' THEN 10 " +
		"WHEN P.TYPENAME = 'TIME' THEN 8 " +
        "WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 10 THEN 26 " + 
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 7 THEN 19 " + 
		"ELSE P.LENGTH END" +
		", P.LENGTH, " + 
		"CASE " +
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 10 THEN 6 " +
		"WHEN P.TYPENAME = 'TIMESTAMP' AND P.LENGTH = 7 THEN 0 " + 
		"ELSE P.SCALE END" + 
		", " +	"10, ";

		// NULL_CALL 'N' branches report nullable 0 and 'NO'; the allVal variant reports 1 and
		// 'YES'.
		String noNullValSet = "0, " + tns + ", '', 0, 0, P.LENGTH, P.ORDINAL, 'NO', R.SPECIFICNAME ";

		String allVal = "1, " + tns + ", '', 0, 0, P.LENGTH, P.ORDINAL, 'YES', R.SPECIFICNAME ";

		String sysRoutineTable 	= catalogSchema + ".SYSROUTINES";
		String sysParmnTable 		= catalogSchema + ".SYSPARMS";

		final String selectClause = "SELECT ";


		// Six branches cover ROWTYPE P, B and O, each split by NULL_CALL, so every parameter
		// appears exactly once.
		String procedureColumnsQuery1 =  
			selectClause + columnPrefix + colReturnValue + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'P' AND P.ROUTINETYPE = 'P'";
	

		
		String procedureColumnsQuery2 = 
			selectClause + columnPrefix + colReturnValue + typeColumns + allVal +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
     		" AND P.ROWTYPE = 'P' AND P.ROUTINETYPE = 'P'";
				
		String procedureColumnsQuery3 = 
			selectClause + columnPrefix + colReturnOut + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'O' AND P.ROUTINETYPE = 'P'";

		String procedureColumnsQuery4 =  
			selectClause + columnPrefix + colReturnOut + typeColumns + allVal +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
     		" AND P.ROWTYPE = 'O' AND P.ROUTINETYPE = 'P'";	

 		String procedureColumnsQuery5= 
			selectClause + columnPrefix + colReturnInOut + typeColumns + noNullValSet +
			" FROM " + sysRoutineTable + " R" +
			", " + sysParmnTable + " P" +
			" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'N'"+
			" AND P.ROWTYPE = 'B' AND P.ROUTINETYPE = 'P'";


		String procedureColumnsQuery6 =  
				selectClause + columnPrefix + colReturnInOut + typeColumns + allVal +
				" FROM " + sysRoutineTable + " R" +
				", " + sysParmnTable + " P" +
				" WHERE R.SCHEMA = P.SCHEMA AND R.NAME = P.NAME AND R.ROUTINETYPE = P.ROUTINETYPE AND R.NULL_CALL = 'Y'" +
	     		" AND P.ROWTYPE = 'B' AND P.ROUTINETYPE = 'P'";	

		
		
		String orderbyClause= " ORDER BY 2, 3, 6, 18 FOR FETCH ONLY";

		request.finish();
		if (procedureColumnOrderByClause != null)
		orderbyClause = procedureColumnOrderByClause;
		// The same filter follows every branch because each SELECT has its own WHERE; the order is
		// in, in/out, then out.
		return procedureColumnsQuery1 + whereClause 
				+ unionAll + 
				procedureColumnsQuery2 + whereClause
				+ unionAll + 
				procedureColumnsQuery5 + whereClause
				+ unionAll + 
				procedureColumnsQuery6 + whereClause
				 + unionAll + 
				  procedureColumnsQuery3 + whereClause
		          + unionAll +
		          procedureColumnsQuery4 + whereClause+
		          orderbyClause;
	} // end of getPrcedure columns
	
	
	
	
	
	public String getSchemas(MetaDataRequest request, MetaDataSession session) {
	
		String returnSchemaName = null;
		session.reset();
		// Without a request, the schema stays null and is passed to matchesCatalog as null.
		if ( request != null )     returnSchemaName = (String)request.getParameter(2); 	
		if (!matchesCatalog(returnSchemaName))
		{
			request.finish();
			return null;
		}		
		
		String dbListWithQuotes = "'" + db + "'";
		String schemaTableName;
		
		String sysSchemaAuthTableName = catalogSchema + ".sysschemaauth";
		String sysTableTableName = catalogSchema + ".SYSTABLES";
		String sysRoutinesTableName =  catalogSchema + ".SYSROUTINES";
		
		
		// UNION rather than UNION ALL removes schemas found in more than one catalog table; rtrim
		// makes padded names compare equal.
		schemaTableName = 		
			"select DISTINCT rtrim(schemaname)," + dbListWithQuotes + " from " + sysSchemaAuthTableName +
			union +
			"SELECT DISTINCT rtrim(CREATOR)," + dbListWithQuotes + " FROM " + sysTableTableName +
			union +
			"SELECT DISTINCT rtrim(SCHEMA)," + dbListWithQuotes + " FROM " + sysRoutinesTableName;

		return schemaTableName;

	} // end of getSchemas


	public String getCatalogs(MetaDataRequest request,
			MetaDataSession session) {
		session.reset();
		// SYSIBM.SYSDUMMY1 has a single row, so this yields one catalog row.
		return 
			"SELECT DISTINCT '" + db+"'" + 
			" FROM SYSIBM.SYSDUMMY1 ORDER BY 1 FOR FETCH ONLY";
	} // end of getCatalogs method



	
	public String getColumnPrivileges(MetaDataRequest request, MetaDataSession session) {
		session.reset();				
		String schemaName = (String) request.getParameter(1);
		String catalogName = schemaName;
		if (schemaName != null && !matchesCatalog(catalogName)) {
			request.finish();
			return null;
		}
		
		String dblist = db;
		String dbWithQuotes = "'" + dblist + "'";
		// PRIVILEGE ' ' is reported as UPDATE and 'R' as REFERENCE, both grantable.
		String colPrivQuery1 = 
		"SELECT " + dbWithQuotes +
		", CREATOR, TNAME, COLNAME, GRANTOR, GRANTEE, 'UPDATE', 'YES' " +
		"FROM " + catalogSchema + ".SYSCOLAUTH " +
		"WHERE PRIVILEGE = ' '" ;
		String colPrivQuery2 = 
		"SELECT " + dbWithQuotes +
		", CREATOR, TNAME, COLNAME, GRANTOR, GRANTEE, 'REFERENCE', 'YES' " +
		"FROM " + catalogSchema + ".SYSCOLAUTH " +
		"WHERE PRIVILEGE = 'R'" ;
		String orderByClause;
	
		String searchArgResults[] = readSearchArgs(request, 2, 4);
		String whereClauseTerms[] = { " AND TRIM(TRAILING FROM CREATOR) ",
				" AND TNAME ", " AND COLNAME " };
		int whereClauseOrdinals[] = { 2, 3, 4 };

		String whereClause = buildPatternCondition(request,
				whereClauseTerms, searchArgResults, whereClauseOrdinals);
		// Sorts by column name, then privilege name.
		orderByClause =  " ORDER BY 4, 7 FOR FETCH ONLY";
		
		request.finish();
		return colPrivQuery1 + whereClause
				+ unionAll + colPrivQuery2 
					+ whereClause + orderByClause;
	
	} // end of getColumnPrivileges method

	
	public String getTablePrivileges(MetaDataRequest request, MetaDataSession session)	{
		session.reset();
		String schemaName = (String) request.getParameter(1);
		String catalogName = schemaName;
		if (schemaName != null && !matchesCatalog(catalogName)) {
			request.finish();
			return null;
		}
		
	    String dblist = db;
	    String dbWithQuotes = "'" + dblist + "'";

		// Each privilege is split in two: flag 'G' reports grantable 'YES', flag 'Y' reports 'NO'.
		String systabquery1 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'ALTER','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE ALTERAUTH = 'G'";
	
		String systabquery2 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'ALTER', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE ALTERAUTH = 'Y'"	;
	
		String systabquery3 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'DELETE','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE DELETEAUTH = 'G'";
	
		String systabquery4 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'DELETE', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE DELETEAUTH = 'Y'";
		
		String systabquery5 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INDEX','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE INDEXAUTH = 'G'";
		
		String systabquery6 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INDEX', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE INDEXAUTH = 'Y'"	;
		
		String systabquery7 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INSERT','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE INSERTAUTH = 'G'";
		
		String systabquery8 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'INSERT', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE INSERTAUTH = 'Y'" ;
		
		String systabquery9 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'REFERENCES','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE REFERENCESAUTH = 'G' AND REFCOLS <> '*'";
		
		String systabquery10 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'REFERENCES', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE REFERENCESAUTH = 'Y' AND REFCOLS <> '*'";
		
		String systabquery11 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'SELECT','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE SELECTAUTH = 'G'";
		
		String systabquery12 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'SELECT', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE SELECTAUTH = 'Y'";
		
		String systabquery13 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'UPDATE','YES' FROM " + catalogSchema + ".SYSTABAUTH WHERE UPDATEAUTH = 'G' AND UPDATECOLS <> '*'";
		
		String systabquery14 = 
		"SELECT " + dbWithQuotes +
		",TCREATOR," +
		"TTNAME,GRANTOR,GRANTEE,'UPDATE', 'NO' FROM " + catalogSchema + ".SYSTABAUTH WHERE UPDATEAUTH = 'Y' AND UPDATECOLS <> '*'";
		
		// Sorts by owner, table, then privilege name.
		String orderByClause = " ORDER BY 2, 3, 6 FOR FETCH ONLY";

		String searchArgResults[] = readSearchArgs(request, 2, 3);
		String whereClauseTerms[] = { " AND TRIM(TRAILING FROM TCREATOR) ", " AND TTNAME " };
		int whereClauseOrdinals[] = { 2, 3 };

		String whereClause = buildPatternCondition(request,
				whereClauseTerms, searchArgResults, whereClauseOrdinals);

		// Counts loop steps, not queries: steps 1 to 12 add queries 3 to 14, for 14 in all.
		int noVal = 13;
		
				
		StringBuffer tablePrivilegesQuery = new StringBuffer();

		tablePrivilegesQuery.append(systabquery1);
		tablePrivilegesQuery.append(whereClause);
		tablePrivilegesQuery.append(unionAll + systabquery2);
		// Each step closes the previous query with the filter before the UNION ALL, so query 2 is
		// filtered at step 1 and query 14 by the append after the loop.
		for (int i = 1; i < noVal; i++) 
		{
			tablePrivilegesQuery.append(whereClause);
			tablePrivilegesQuery.append(unionAll);

			switch (i) {
			case 1:
				tablePrivilegesQuery.append(systabquery3);
				break;
			case 2:
				tablePrivilegesQuery.append(systabquery4);
				break;
			case 3:
				tablePrivilegesQuery.append(systabquery5);
				break;
			case 4:
				tablePrivilegesQuery.append(systabquery6);
				break;
			case 5:
				tablePrivilegesQuery.append(systabquery7);
				break;
			case 6:
				tablePrivilegesQuery.append(systabquery8);
				break;
			case 7:
				tablePrivilegesQuery.append(systabquery9);
				break;
			case 8:
				tablePrivilegesQuery.append(systabquery10);
				break;
			case 9:
				tablePrivilegesQuery.append(systabquery11);
				break;
			case 10:
				tablePrivilegesQuery.append(systabquery12);
				break;
			case 11:
				tablePrivilegesQuery.append(systabquery13);
				break;
			case 12:
				tablePrivilegesQuery.append(systabquery14);
				break;
			}
		} // end for
		tablePrivilegesQuery.append(whereClause);
		request.finish();
		tablePrivilegesQuery.append(orderByClause);
		return tablePrivilegesQuery.toString();
	
	} // end of getTablePrivileges

	
	

	public String getBestRowIdentifier(MetaDataRequest request, MetaDataSession session) {
		session.reset();
	
		String where_clause;
		// The first term has no leading AND because every base query here ends in WHERE or AND.
		String whereTerms[] = {" TRIM(TRAILING FROM CT.TBCREATOR) ", " AND CT.TBNAME " };
		String searchArgResults[] = readSearchArgs(request, 10, 11);
		int whereOrdinals[] = { 10, 11 };
		// Parameters 1 and 12 must be a non-null Integer and Boolean; unboxing null throws
		// NullPointerException.
		int scope = (Integer) request.getParameter(1);
		boolean nullable = (Boolean) request.getParameter(12);
	
		where_clause = buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);
		String databaseQuery1;
		String databaseQuery2;
		String databaseQuery3;

		
		final String colSelectStr =  "SELECT ";
 		// Scope 0 with nullable allowed lists every column of the table without a NOT NULL filter.
 		final String colScopeClause =  "0, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ", 0 FROM  ";
			
		final String scopeNotNullSelect = "SELECT ";
 		final String scopeNotNullValue = "1, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ", 0 FROM  ";		
		final String scopeNotNullFrom =  catalogSchema + ".SYSCOLUMNS CT WHERE CT.NULLS = 'N' AND ";
		
		// Used after colSelectStr, so it carries no SELECT of its own.
		final String scopeNoPseudoSelect = "1, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE" + ",1 FROM ";		
		final String scopeNoPseudoFrom = catalogSchema + ".SYSCOLUMNS CT, "+
			catalogSchema + ".SYSKEYS KT, " +
			catalogSchema + ".SYSINDEXES IT WHERE KT.IXCREATOR = IT.CREATOR AND KT.IXNAME = IT.NAME AND KT.COLNAME = CT.NAME AND ";

		final String scopeNo2Select = "SELECT ";
 		final String scopeNo2Value = "2, CT.NAME, 0, " + "CT.COLTYPE, CT.LENGTH, 0, CT.SCALE, 1 FROM ";
 		// Ends in "AND" with no space; the filter term supplies the leading space.
 		final String scopeNo2From =  catalogSchema + ".SYSINDEXES IT, " + 			
			catalogSchema + ".SYSCOLUMNS CT WHERE IT.TBCREATOR = CT.TBCREATOR AND IT.TBNAME = CT.TBNAME AND (IT.UNIQUERULE = 'P' OR "
			+ "IT.UNIQUERULE = 'U') AND";
		
		final String colOrderBy2 = " ORDER BY 1 FOR FETCH ONLY";


				

		databaseQuery1 = colSelectStr  + colScopeClause  +
			catalogSchema + ".SYSCOLUMNS CT" + " WHERE ";

			
		databaseQuery2 = scopeNotNullSelect + scopeNotNullValue + scopeNotNullFrom;

		
		databaseQuery3 =  colSelectStr + scopeNoPseudoSelect + scopeNoPseudoFrom;

		String databaseQuery4 = scopeNo2Select + scopeNo2Value+ scopeNo2From;

        String finalQuery;

		request.finish();
		// Any other scope or nullable setting starts from NOT NULL columns only.
		if (nullable && scope == 0)
		{
			finalQuery = databaseQuery1 + where_clause;
		} else {
			finalQuery = databaseQuery2 + where_clause;
		}
		// Scope 1 adds index key columns, scope 2 adds columns of primary or unique indexes; other
		// values add nothing.
		if (scope == 1) {
			finalQuery = finalQuery + unionAll + databaseQuery3 + where_clause;
		}
	
		if (scope == 2)
			finalQuery = finalQuery + unionAll + databaseQuery4 + where_clause;

		return finalQuery+colOrderBy2;

	}// end of getBestRowIdentifier

	public String getVersionColumns(MetaDataRequest request, MetaDataSession session) {
		session.reset();
		String where_clause;
		// Both terms start with AND because the base query ends with the DEFAULT condition.
		String whereTerms[] = { " AND TRIM(TRAILING FROM TBCREATOR) ", " AND TBNAME " };

		String schemaName =(String)request.getParameter(1);
		String catalogName = schemaName;
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.finish();
			return null;
		}
		String searchArgResults[] = readSearchArgs(request, 10, 11);
		int whereOrdinals[] = { 10, 11 };			
												
		where_clause = buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);

		request.finish();

		final String mainSelectPart =  "SELECT 0, NAME, 0, ";
			// Only NOT NULL columns whose DEFAULT is 'S' or 'U' are returned.
			final String secondPart = "COLTYPE, LENGTH, 0, SCALE, 0 FROM " + catalogSchema + ".SYSCOLUMNS WHERE NULLS = 'N' "+
			"AND DEFAULT IN ('S', 'U')";

		String Query1 = mainSelectPart+secondPart+where_clause;
	
		return Query1;
		
	} // end of getVersionColumns

	public String getPrimaryKeys(MetaDataRequest request, MetaDataSession session) {
		session.reset();
	
		String schemaName = (String)request.getParameter(1);
		String catalogName = schemaName;
		if ( schemaName != null && !matchesCatalog(catalogName) ) {
			request.finish();
			return null;
		}
		

		
		String dblist = db;


		String whereColumn = " AND TRIM(TRAILING FROM IT.TBCREATOR) ";

		String where_clause;
		String whereTerms[] = { whereColumn, " AND IT.TBNAME " };
		String searchArgResults[] = readSearchArgs(request, 2, 3);
		int whereOrdinals[] = { 2, 3 };
	
		// Only indexes with UNIQUERULE 'P' contribute; DISTINCT drops duplicate key rows from the
		// join.
		String SQLPK1 =
			"SELECT DISTINCT " + "'" + dblist + "'" + ", IT.TBCREATOR" + ", IT.TBNAME"
				+ ", KT.COLNAME, KT.COLSEQ, IT.NAME FROM " + catalogSchema + ".SYSKEYS KT, " + catalogSchema + ".SYSINDEXES IT "
				+ "WHERE IT.UNIQUERULE = 'P' AND IT.CREATOR = KT.IXCREATOR AND KT.IXNAME = IT.NAME";

		where_clause = buildPatternCondition(request, whereTerms, searchArgResults, whereOrdinals);

		// Sorts by column name, column 4.
		final String orderBy = " ORDER BY 4 FOR FETCH ONLY";

		request.finish();
		return SQLPK1 + where_clause + orderBy;

	} // end of getPrimaryKeys method	

																																												
}

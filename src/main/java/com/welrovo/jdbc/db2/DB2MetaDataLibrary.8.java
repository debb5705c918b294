package com.welrovo.jdbc.db2;

import java.sql.DatabaseMetaData;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

/**
 * Builds the SQL text for catalog metadata queries against the tables under catalogSchema. Each
 * method returns null when a catalog argument is given but does not match, and releases the
 * request on every path.
 */
public class DB2MetaDataLibrary {

	public String db = null;
	public static String unionAll = " UNION ALL ";
	public static String union = " UNION ";
	private boolean orderByRequested = false;
	private DB2ImplConnection connection;
	private String catalogSchema;

	public String getColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		// Nullable and non-nullable columns come from two SELECTs split on NULLS, so columns 11
		// and 18 can be constant (1/'YES' or 0/'NO') in each branch.
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}
		// Each filter starts with " AND " because every SELECT it follows already ends in a WHERE
		// condition.
		String[] names = new String[]{" AND TRIM(TRAILING FROM TBCREATOR) "," AND TBNAME "," AND NAME "};			
		String[] filters = readSearchArgs(request, 2, 4); // get values
		int[] params = new int[]{ 2,3,4 };
		// FLOAT with LENGTH 4 is reported as REAL and with LENGTH 8 as DOUBLE; nullif(1,1) yields
		// a NULL for the unused result columns.
		String colName = "SELECT '" + db + "', TBCREATOR, TBNAME, NAME, 0, CASE WHEN COLTYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' WHEN COLTYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' ELSE COLTYPE END CASE, LENGTH, 0, SCALE, 10, 1, REMARKS, DEFAULT, 0, 0, 0, COLNO, 'YES',nullif(1,1),nullif(1,1),nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS " +
						  "WHERE NULLS LIKE '%Y%'";
		String colName2 = "SELECT '" +  db + "', TBCREATOR, TBNAME, NAME, 0, CASE WHEN COLTYPE = 'FLOAT' AND LENGTH = 4 THEN 'REAL' WHEN COLTYPE = 'FLOAT' AND LENGTH = 8 THEN 'DOUBLE' ELSE COLTYPE END CASE, LENGTH, 0, SCALE, 10, 0, REMARKS, DEFAULT, 0, 0, 0, COLNO, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS "  + 
			   			  "WHERE NULLS LIKE '%N%'";
		// Column 17 is COLNO, so rows sort by creator, table, then column position.
		String orderBy = " ORDER BY 2, 3, 17 FOR FETCH ONLY";
		// The same filter text is appended to both branches, so it must be built before
		// request.release().
		String resultBuf = buildPatternCondition(request, names, filters, params);
		String result;

		if (connection.catalogIncludesSynonyms) {
			// Also list the columns reachable through synonyms and through SYSTABLES
			names = new String[]{" AND TRIM(TRAILING FROM B.CREATOR) "," AND B.NAME "," AND A.NAME "};				
			String _colName = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'YES', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
			+ catalogSchema + ".SYSSYNONYMS B "
			+"WHERE B.TBNAME=A.TBNAME AND B.TBCREATOR = A.TBCREATOR AND NULLS LIKE '%Y%'";

			String _colName2 = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'NO', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSSYNONYMS B "
						+"WHERE B.TBNAME=A.TBNAME AND B.TBCREATOR = A.TBCREATOR AND NULLS LIKE '%N%'";

			String synonymBuf = buildPatternCondition(request, names, filters, params);

			names = new String[]{" AND TRIM(TRAILING FROM B.CREATOR) "," AND B.NAME "," AND A.NAME "};				
			String tableColName = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'YES', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSTABLES B "
						+"WHERE B.TBNAME=A.TBNAME  AND A.TBCREATOR=B.CREATOR AND NULLS LIKE '%Y%'";

			String tableColName2 = "SELECT '" + db + "', B.CREATOR, B.NAME, A.NAME, 0, CASE WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 4 THEN 'REAL' WHEN A.COLTYPE = 'FLOAT' AND A.LENGTH = 8 THEN 'DOUBLE' ELSE A.COLTYPE END CASE, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, A.DEFAULT, 0, 0, 0, A.COLNO, 'NO', nullif(1,1), nullif(1,1), nullif(1,1) ,nullif(1,1), FOREIGNKEY FROM " + catalogSchema + ".SYSCOLUMNS A, "
						+ catalogSchema + ".SYSTABLES B "
						+"WHERE B.TBNAME=A.TBNAME  AND A.TBCREATOR=B.CREATOR AND NULLS LIKE '%N%'";

			String tableBuf = buildPatternCondition(request, names, filters, params);

			// Released only after the last buildPatternCondition call, which still reads the
			// request.
			request.release();
			// UNION rather than UNION ALL here, so a column reached through the table and through
			// a synonym or SYSTABLES row collapses when the rows are equal.
			result = colName + resultBuf + union + colName2 + resultBuf + union
						+ _colName + synonymBuf + union + _colName2 + synonymBuf + union
						+ tableColName + tableBuf + union + tableColName2 + tableBuf + orderBy;
		}	
		else {
			request.release();
			// The Y and N branches share no row, so UNION ALL cannot duplicate.
			result = colName + resultBuf + unionAll + colName2 + resultBuf + orderBy;
		}
   
		return result;
	}

	
	public String getProcedures3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}
    
		String[] names = new String[]{" AND AUTHID "," AND PROCEDURE "};			
		String[] filters = readSearchArgs(request, 2, 3); // get values
		int[] params = new int[]{ 2,3 };
		// RESULT_SETS = 0 and > 0 split the procedures into no-result and returns-result rows, so
		// UNION ALL yields each procedure once.
		String procName = "SELECT '" + db + "', AUTHID, PROCEDURE, 0, 0, 0, ' ', " + DatabaseMetaData.procedureNoResult +
						  " FROM " + catalogSchema + ".SYSPROCEDURES WHERE RESULT_SETS = 0 ";
		String procName2 = "SELECT '" +  db + "', AUTHID, PROCEDURE, 0, 0, 0, ' ', " + DatabaseMetaData.procedureReturnsResult +
						   " FROM " + catalogSchema + ".SYSPROCEDURES WHERE RESULT_SETS > 0 ";
		String resultBuf = buildPatternCondition(request, names, filters, params);
		String orderBy = " ORDER BY 2, 3 FOR FETCH ONLY";
		
		request.release();
		return procName + resultBuf + unionAll + procName2 + resultBuf + orderBy;
	}

	
	public String getRoutines(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}

			String[] names = new String[]{" AND TRIM(TRAILING FROM SCHEMA) "," AND NAME "};
			// On servers of type 3, pad a name pattern containing '_' to 18 characters and drop its escape
			if (connection.drdaSession.serverType==3 && (String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf('_') != -1 && ((String) request.getPatternArgument(2)).length() < 18) {
				StringBuilder searchValue = new StringBuilder((String) request.getPatternArgument(2));
				int valLength = ((String) request.getArgument(3)).length();
				// The space count is taken from the length of argument 3, not of the pattern.
				for (int i = valLength; i < 18; i++) {
					searchValue.append(" ");
				}
				// Removing the backslash shortens the value by one, so one space is appended to
				// keep the padded length.
				if ((String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf("\\_") != -1) {
					searchValue.deleteCharAt(((String) request.getPatternArgument(2)).indexOf("\\_"));
					searchValue.append(" ");
				}
				// Must be stored before readSearchArgs so the padded value becomes the filter.
				request.setArgument(2, searchValue.toString());
			}
			String[] filters = readSearchArgs(request, 2, 3); // get values
			int[] params = new int[]{ 2,3 };
		
			String procName = "SELECT '" + db + "', SCHEMA, rtrim(NAME), 0, 0, 0, REMARKS, " + DatabaseMetaData.procedureNoResult 
									 + ", SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE RESULT_SETS = 0 ";

			String procName2 = "SELECT '" + db + "', SCHEMA, rtrim(NAME), 0, 0, 0, REMARKS, " + DatabaseMetaData.procedureReturnsResult
									   + ", SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE RESULT_SETS > 0 ";

			String resultBuf = buildPatternCondition(request, names, filters, params);
			// Column 9 is SPECIFICNAME, keeping overloads with the same name in a fixed order.
			String orderBy = " ORDER BY 2, 3,  9 FOR FETCH ONLY";
			
			request.release();
			return procName + resultBuf + unionAll + procName2 + resultBuf + orderBy;

	}
	
	/**
	 * Builds the query describing the user functions in the catalog.
	 */
	public String getFunctions3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
		metaDataInfo.reset();
		
		String catalog = (String)request.getArgument(1);
		if ( catalog != null && (matchesCatalog(catalog) == false) )
		{
			request.release();
			return null;
		}

		String[] names = new String[]{" AND TRIM(TRAILING FROM SCHEMA) "," AND NAME "};
		// On servers of type 3, pad a name pattern containing '_' to 18 characters and drop its escape
		if (connection.drdaSession.serverType==3 && (String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf('_') != -1 && ((String) request.getPatternArgument(2)).length() < 18) {
			StringBuilder searchValue = new StringBuilder((String) request.getPatternArgument(2));
			int valLength = ((String) request.getArgument(3)).length();
			for (int i = valLength; i < 18; i++) {
				searchValue.append(" ");
			}
			if ((String) request.getPatternArgument(2) != null && ((String) request.getPatternArgument(2)).indexOf("\\_") != -1) {
				searchValue.deleteCharAt(((String) request.getPatternArgument(2)).indexOf("\\_"));
				searchValue.append(" ");
			}
			request.setArgument(2, searchValue.toString());
		}
		String[] filters = readSearchArgs(request, 2, 3); // get values
		int[] params = new int[]{ 2,3 };

		// Only user functions are listed; cast functions are left out.
		String procName = "SELECT '" + db + "', SCHEMA, rtrim(NAME), REMARKS, 0, SPECIFICNAME  FROM " + catalogSchema + ".SYSROUTINES WHERE ROUTINETYPE = 'F' AND CAST_FUNCTION = 'N' ";

		String resultBuf = buildPatternCondition(request, names, filters, params);
		String orderBy = " ORDER BY 1, 2, 3, 6 FOR FETCH ONLY";

		resultBuf = resultBuf + orderBy;
	
		request.release();
		return procName + resultBuf;

	}

	/**
	 * Gets a description of the given catalog's system or user
	 * function parameters and return type.
	 */
	public String getFunctionColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
			String catalog = (String)request.getArgument(1);
			if ( catalog != null && (matchesCatalog(catalog) == false) )
			{
				request.release();
				return null;
			}

			String orderBy2 = null;
	
			// The requested order columns are read before metaDataInfo.reset() so they come from
			// the session as it stood on entry. Only positive indexes are used.
			if (orderByRequested && metaDataInfo.getOrderColumnCount() > 0)
			{
				orderBy2 = " ORDER BY ";
				for (int i = 0; i < metaDataInfo.getOrderColumnCount(); i++) {
					int index = metaDataInfo.getOrderColumn(i);
					
					if (index > 0) {
						
						String index2 = String.valueOf(index); 
						
						if (i > 0) {
						    orderBy2 += ",";
						}
	                    orderBy2 += index2;
					}					
				}
				
				orderBy2 += " FOR FETCH ONLY";
			}
			metaDataInfo.reset();
		
			String[] names = new String[]{" AND TRIM(TRAILING FROM P.SCHEMA) "," AND P.NAME "," AND P.PARMNAME "};				
			String[] filters = readSearchArgs(request, 2, 4); // get values
			int[] params = new int[]{ 2,3,4};
			String resultBuf = buildPatternCondition(request, names, filters, params);

			// A parameter without a name is the function's return value and is labelled
			// RESULT_TYPE.
			String procName = "SELECT '" + db + "', P.SCHEMA, P.NAME, COALESCE(P.PARMNAME, 'RESULT_TYPE'), P.ROWTYPE, 0,";
		// When a charset for CCSID 65535 is configured, the type name is passed through unchanged;
		// otherwise CHAR/VARCHAR with CCSID 65535 are shown as FOR BIT DATA.
		if (connection.charSetFor65535 != null && connection.charSetFor65535.length() != 0) {
			procName = procName + "P.TYPENAME";
		} else {  
			procName = procName +     
			"CASE WHEN P.TYPENAME = 'VARCHAR' AND P.CCSID = 65535 THEN 'VARCHAR() FOR BIT DATA' WHEN P.TYPENAME = 'CHAR' AND P.CCSID = 65535 THEN 'CHAR() FOR BIT DATA' ELSE P.TYPENAME END";
		}
			// XML has no meaningful length here and is reported as 2147483647 in both size
			// columns.
			procName = procName + ", CASE WHEN P.TYPENAME = 'XML' THEN 2147483647 ELSE P.LENGTH END, CASE WHEN P.TYPENAME = 'XML' THEN 2147483647 ELSE P.LENGTH END, P.SCALE, 10," +
							"0, NULLIF('',''), '', P.ORDINAL, 'NO', R.SPECIFICNAME " +
							" FROM " + catalogSchema + ".SYSROUTINES R, " + catalogSchema + ".SYSPARMS P" +
							" WHERE R.ROUTINEID = P.ROUTINEID " +
							" AND P.ROUTINETYPE = 'F' AND R.CAST_FUNCTION = 'N'";
		
			// Default order: catalog, schema, name, SPECIFICNAME (17), ORDINAL (15), so parameters
			// of one overload stay together in declared order.
			String result = procName + resultBuf + (orderBy2 != null ? orderBy2 : " ORDER BY 1, 2, 3, 17, 15 FOR FETCH ONLY");	
	
			request.release();

			return result;
	}

		
	/**
	 * Gets a description of the given stored procedure parameters.
	 */
	public String getProcedureColumns3(MetaDataRequest request, MetaDataSession metaDataInfo)
	{
	    metaDataInfo.reset();
			String catalog = (String)request.getArgument(1);
			if ( catalog != null && (matchesCatalog(catalog) == false) )
			{
				request.release();
				return null;
			}

			String[] names = new String[]{" AND AUTHID "," AND PROCEDURE "};				
			String[] filtersStr = readSearchArgs(request, 2, 3); // get values
			int[] params = new int[]{ 2,3 };
			String resultBuf = buildPatternCondition(request, names, filtersStr, params);

			// Returns one row per procedure, with its whole PARMLIST in the type column. ASUTIME
			// >= 0 gives the WHERE clause a base condition for the AND-prefixed filters.
			String procName = "SELECT '" + db + "', AUTHID, PROCEDURE, ' ', " + DatabaseMetaData.procedureColumnUnknown + ", 0, PARMLIST, 0, 0, 0, 0," +
								DatabaseMetaData.procedureNullableUnknown + ", ' ' FROM " + catalogSchema + ".SYSPROCEDURES WHERE ASUTIME >= 0" ;
			String orderBy = " ORDER BY 2, 3 FOR FETCH ONLY";
	
			String result = procName + resultBuf + orderBy;	
			request.release();
			return result;

	}	 


}

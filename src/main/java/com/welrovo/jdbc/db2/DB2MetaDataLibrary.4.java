package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.MetaDataRequest;
import com.welrovo.jdbc.db2.base.MetaDataSession;

// Builds the catalog queries behind the DB2 DatabaseMetaData calls
public class DB2MetaDataLibrary {
	public String db = null;
	public static String unionAll = " UNION ALL ";
	public static String union = " UNION ";
	private DB2ImplConnection connection;
	private String catalogSchema;
	private String grantee;
	private boolean typedTableQuery = false;

	public String getTables(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		ctx.begin();
		String[] patternColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME " };
		String schemaArg = (String) api.getArg(1);
		// A non-null argument 1 that does not match this catalog can match nothing. The request is
		// released and null is returned.
		if ((schemaArg != null) && !matchesCatalog(schemaArg)) {
			api.release();
			return null;
		}
		String clientCatalogName = db;
		String cond = buildPatternCondition(api, patternColNames,
				readSearchArgs(api, 2, 3), new int[] { 2, 3 });
		// With role support, the authorization set also holds roles granted to the grantee or to
		// its groups.
		boolean hasRoles = this.connection.drdaSession.supportsRoles();
		String select;

		// Only tables the grantee may select from are listed, and SELECTAUTH 'G' also counts. An
		// alias is matched through its BASE_TABSCHEMA and BASE_TABNAME.
		if (hasTabAuth) {
			if (hasRoles) {
				// grantee, its groups, PUBLIC and the roles granted to any of them
				select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
						+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
						+ catalogSchema + ".TABLES A, " + catalogSchema
						+ ".TABAUTH B, TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('"
						+ grantee + "')) AS D UNION SELECT * FROM (VALUES '" + grantee
						+ "','PUBLIC','PUBLIC*') UNION SELECT DISTINCT ROLENAME FROM " + catalogSchema
						+ ".ROLEAUTH WHERE GRANTEE = '" + grantee
						+ "' AND GRANTEETYPE = 'U' UNION SELECT DISTINCT ROLENAME FROM " + catalogSchema
						+ ".ROLEAUTH F, TABLE(SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('" + grantee
						+ "')) AS E WHERE F.GRANTEE = E.GROUP AND GRANTEETYPE = 'G' ) AS C (GROUP) WHERE B.GRANTEE = C.GROUP AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B.TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> 'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = B.TABSCHEMA))";
			} else {
				// Without roles, the set is the grantee's groups, the grantee, PUBLIC and PUBLIC*.
				select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
						+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
						+ catalogSchema + ".TABLES A, " + catalogSchema
						+ ".TABAUTH B, TABLE (SELECT DISTINCT GROUP FROM TABLE (SYSPROC.AUTH_LIST_GROUPS_FOR_AUTHID('"
						+ grantee + "')) AS D UNION SELECT * FROM (VALUES '" + grantee
						+ "','PUBLIC','PUBLIC*') AS V ) AS C (GROUP) WHERE B.GRANTEE = C.GROUP AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND ((A.TYPE <> 'A' AND A.TABNAME = B.TABNAME) OR (A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME)) AND ((A.TYPE <> 'A' AND A.TABSCHEMA = B.TABSCHEMA ) OR ( A.TYPE = 'A' AND A.BASE_TABSCHEMA = B.TABSCHEMA))";
			}
		} else {
			// WHERE 1 = 1 lets every later condition start with AND. Each nullif(1, 1) yields
			// NULL, filling the five trailing result columns.
			select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME, CASE WHEN  A.TABSCHEMA = '" + catalogSchema
					+ "' THEN 'SYSTEM TABLE' WHEN  A.TABSCHEMA = 'SYSIBM' THEN 'SYSTEM TABLE' ELSE CASE A.TYPE WHEN 'A' THEN 'ALIAS' WHEN 'H' THEN 'HIERARCHY' WHEN 'N' THEN 'NICKNAME' WHEN 'S' THEN 'SUMMARY' WHEN 'T' THEN 'TABLE' WHEN 'V' THEN 'VIEW' END END, A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE 1 = 1";
		}
		// The sort keys are the type label in column 4, then schema, then table name. FOR FETCH
		// ONLY makes the cursor read-only.
		String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
		String[] types = (String[]) api.getArg(4);
		// Argument 4 is the last one read, so the request can be released here.
		api.release();
		StringBuilder qstr = new StringBuilder(select);
		boolean includeSystemTables = true;
		if (types == null) {
			types = getSelectedTypes();
		}
		String typeFilter = null;
		// An empty array leaves typeFilter null and system tables included, so every type is
		// returned. Any requested type drops SYSCAT and SYSIBM rows unless SYSTEM TABLE is
		// requested too.
		if (types.length > 0) {
			typeFilter = " AND A.TYPE IN (";
			includeSystemTables = false;
		}
		boolean aliasAdded = false;
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals("TABLE")) {
				if (i > 0) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'T'";
			} else if (types[i].equals("VIEW")) {
				if (i > 0) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'V'";
			} else if (!types[i].equals("ALIAS") && !types[i].equals("SYNONYMS") && !types[i].equals("SYNONYM") || aliasAdded) {
				if (types[i].equals("NICKNAME")) {
					if (i > 0) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'N'";
				} else if (types[i].equals("SUMMARY TABLE")) {
					if (i > 0) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'S'";
				} else if (types[i].equals("HIERARCHY TABLE")) {
					if (i > 0) {
						typeFilter = typeFilter + ",";
					}
					typeFilter = typeFilter + "'H'";
				} else if (types[i].equals("SYSTEM TABLE")) {
					// SYSTEM TABLE adds no type code. It only keeps the SYSCAT and SYSIBM schemas
					// from being excluded below.
					includeSystemTables = true;
				}
			} else {
				// aliases and synonyms share the type 'A', added only once
				aliasAdded = true;
				if (i > 0) {
					typeFilter = typeFilter + ",";
				}
				typeFilter = typeFilter + "'A'";
			}
		}
		if (types.length > 0) {
			typeFilter = typeFilter + ")";
		}
		if (typeFilter != null) {
			qstr.append(typeFilter);
		}
		if (!includeSystemTables) {
			qstr.append(" AND A.TABSCHEMA != 'SYSCAT' AND A.TABSCHEMA != 'SYSIBM'");
		}
		qstr.append(cond);
		String rs = qstr.toString();
		if (rs != null && rs.trim().length() > 0) {
			rs = rs + orderBy;
		}
		return rs;
	}

	public String getTableNames(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		// typed table queries build one select per table type
		if (typedTableQuery)
			return getTablesByType(api, ctx, hasTabAuth);
		ctx.begin();
		String schema = null;

		schema = (String) api.getArg(1);
		if ((schema != null) && !matchesCatalog(schema)) {
			api.release();
			return null;
		}

		String[] type = {};
		type = (String[]) api.getArg(4);
		if (type == null) {
			type = getSelectedTypes();
			// no types requested: use the default type list
		} else if (type.length == 0) {
			api.release();
			return null;
		}
		String[] typesToBuild = type;

		// Now let's handle the table patterns
		String[] searchColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME ", };
		String[] args = readSearchArgs(api, 2, 3);
		String patternCond = buildPatternCondition(api, searchColNames, args,
				new int[] { 2, 3 });

		StringBuilder qstr = new StringBuilder(2048);
		qstr.append("SELECT DISTINCT '").append(db).append("', A.TABSCHEMA, A.TABNAME,");

		appendTypeCase(qstr).append(", A.REMARKS, ")
				.append("nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1)").append(" FROM ").append(
				catalogSchema).append(".TABLES A");
		// This join checks only the grantee, PUBLIC and PUBLIC*, with no groups or roles, and
		// matches an alias by its base table name.
		if (hasTabAuth) {
			qstr
					.append(", ")
					.append(catalogSchema)
					.append(
							".TABAUTH B WHERE ((A.TYPE = 'A' AND A.BASE_TABNAME = B.TABNAME) OR A.TABNAME = B.TABNAME) AND B.GRANTEE IN ('")
					.append(grantee).append(
							"','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')");
		} else {
			qstr.append(" WHERE 1 = 1");
		}

		appendTypeFilter(qstr, typesToBuild);

		qstr.append(patternCond);
		qstr.append(" ORDER BY 4, 2, 3 FOR FETCH ONLY");
		api.release(); // free memory
		return qstr.toString();
	}

	//-----------------------------------------------------------------------------

	public String getTablesByType(MetaDataRequest api, MetaDataSession ctx,
			boolean hasTabAuth) {
		// Unlike getTables, each part writes its type label as a literal instead of a CASE on
		// A.TYPE.
		ctx.begin();
		String[] patternColNames = { " AND TRIM(TRAILING FROM A.TABSCHEMA) ",
				" AND A.TABNAME " };
		String schemaArg = (String) api.getArg(1);
		if ((schemaArg != null) && !matchesCatalog(schemaArg)) {
			api.release();
			return null;
		}
		String clientCatalogName = db;
		String[] args = readSearchArgs(api, 2, 3);
		int[] argNum = { 2, 3 };
		// The type literal each part appends lands in column 4, so ORDER BY 4 sorts by type label,
		// then by schema and table name.
		String select = "SELECT DISTINCT '" + clientCatalogName + "', A.TABSCHEMA, A.TABNAME,";
		String cond = buildPatternCondition(api, patternColNames, args, argNum);

		String get_table_type;
		String get_view_type;
		String get_alias_type;
		String get_Hierarchytable_type;
		String get_nickname_type;
		String get_summarytable_type;
		String get_sysTable_type;
		if (hasTabAuth) {
			// The TABLE select leaves out SYSIBM, SYSCAT and the catalog schema. Rows in the
			// catalog schema are reported only by the SYSTEM TABLE select, which reads them
			// without any TABAUTH check.
			get_table_type = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'T' AND A.TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G') AND A.TABSCHEMA <> 'SYSIBM' AND A.TABSCHEMA <> 'SYSCAT' AND A.TABSCHEMA <> '"
					+ catalogSchema + "'";
			get_view_type = " 'VIEW', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'V'  AND A.TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
			// An alias is authorized through the TABAUTH row of its base table.
			get_alias_type = " 'ALIAS', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A, " + catalogSchema
					+ ".TABAUTH B WHERE A.TYPE = 'A'  AND A.BASE_TABNAME = B.TABNAME AND B.GRANTEE IN ('" + grantee
					+ "','PUBLIC','PUBLIC*') AND (B.SELECTAUTH = 'Y' OR B.SELECTAUTH = 'G')";
			get_Hierarchytable_type = " 'HIERARCHY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'H'";
			get_nickname_type = " 'NICKNAME', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'N'";
			get_summarytable_type = " 'SUMMARY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'S'";
			get_sysTable_type = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TABSCHEMA = '" + catalogSchema + "'";
		} else {
			get_table_type = " 'TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema
					+ ".TABLES A WHERE A.TYPE = 'T' AND A.TABSCHEMA <> 'SYSIBM' AND A.TABSCHEMA <> 'SYSCAT' AND A.TABSCHEMA <> '"
					+ catalogSchema + "'";
			get_view_type = " 'VIEW', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'V'";
			get_alias_type = " 'ALIAS', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'A'";
			get_Hierarchytable_type = " 'HIERARCHY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'H'";
			get_nickname_type = " 'NICKNAME', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'N'";
			get_summarytable_type = " 'SUMMARY', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TYPE = 'S'";
			get_sysTable_type = " 'SYSTEM TABLE', A.REMARKS, nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1), nullif(1, 1) FROM "
					+ catalogSchema + ".TABLES A WHERE A.TABSCHEMA = '" + catalogSchema + "'";
		}
		String orderBy = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
		String[] type = (String[]) api.getArg(4);
		api.release();
		StringBuilder qstr = new StringBuilder();
		boolean aliasAdded = false;
		if (type == null) {
			type = getSelectedTypes();
		}
		// one select per requested type, joined with UNION
		for (int i = 0; i < type.length; i++) {
			String part = null;
			if (type[i].equals("TABLE")) {
				part = select + get_table_type;
			} else if (type[i].equals("VIEW")) {
				part = select + get_view_type;
			} else if (type[i].equals("ALIAS")) {
				// ALIAS, SYNONYM and SYNONYMS share one alias select, and aliasAdded keeps it from
				// entering the union twice.
				if (!aliasAdded) {
					part = select + get_alias_type;
					aliasAdded = true;
				}
			} else if (!type[i].equals("SYNONYMS") && !type[i].equals("SYNONYM")) {
				if (type[i].equals("NICKNAME")) {
					part = select + get_nickname_type;
				} else if (type[i].equals("SUMMARY TABLE")) {
					part = select + get_summarytable_type;
				} else if (type[i].equals("HIERARCHY TABLE")) {
					part = select + get_Hierarchytable_type;
				} else if (type[i].equals("SYSTEM TABLE")) {
					part = select + get_sysTable_type;
				}
			} else {
				if (!aliasAdded) {
					part = select + get_alias_type;
				}
				aliasAdded = true;
			}
			if (part != null) {
				// The pattern condition goes on every part because each select has its own WHERE.
				// UNION then drops rows repeated across parts.
				String query = part + cond;
				if (qstr.length() > 0) {
					qstr.append(union);
				}
				qstr.append(query);
			}
		}
		String rs = qstr.toString();
		// If no part was built, as for an empty array or only unknown type names, the empty string
		// is returned without ORDER BY.
		if (rs != null && rs.trim().length() > 0) {
			rs = rs + orderBy;
		}
		return rs;
	}

	//	#################################################################

	public String getColumns2(MetaDataRequest api, MetaDataSession ctx) {
		ctx.begin();

		String schema = null;

		schema = (String) api.getArg(1);
		if ((schema != null) && !matchesCatalog(schema)) {
			api.release();
			return null;
		}

		String clientCatalogName = db;
		String[] patternColNames = {
				" AND TRIM(TRAILING FROM TABSCHEMA) ", " AND TABNAME ",
				" AND COLNAME " };
		// Arguments 2 to 4 are the schema, table and column patterns.
		String[] args = readSearchArgs(api, 2, 4);

		// The two selects split columns on the NULLS flag. Nullable ones report 1 and 'YES', the
		// others 0 and 'NO', in the NULLABLE and IS_NULLABLE positions. COLNO+1 reports COLNO 0 as
		// ordinal position 1, which is column 17 in ORDER BY.
		String yesCondition = "SELECT '" + clientCatalogName + "', "
				+ "TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 1, REMARKS, "
				+ "DEFAULT, 0, 0, 0, COLNO+1, 'YES',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, CODEPAGE FROM "
				+ catalogSchema + ".COLUMNS " + "WHERE NULLS LIKE '%Y%'";
		
		String noCondition = 
						"SELECT '" + clientCatalogName + "', "
				+ "TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 0, REMARKS, "
				+ "DEFAULT, 0, 0, 0, COLNO+1, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, CODEPAGE FROM "
				+ catalogSchema + ".COLUMNS " + "WHERE NULLS LIKE '%N%'";
		
		String cond = buildPatternCondition(api, patternColNames, args, new int[] { 2, 3, 4 });
		String orderByClause = " ORDER BY 2, 3, 17 FOR FETCH ONLY";
		api.release();
		StringBuilder qstr = new StringBuilder(2);

		if (!connection.catalogIncludesSynonyms)
		{
		    // cond must follow each select before the next UNION ALL, since it extends that
		    // select's WHERE clause.
		    qstr.append(yesCondition).append(cond); 
		    qstr.append(unionAll).append(noCondition).append(cond).append(orderByClause);
		}
		else
		{
		    // Aliases are reported under their own schema and name with the base table's columns.
		    // So the patterns test B for schema and table, and A for the column name.
		    String[] synPatColNames = {
		        " AND TRIM(TRAILING FROM B.TABSCHEMA) ", " AND B.TABNAME ",
		        " AND A.COLNAME " };

		    String yesSynCondition = 
		    		"SELECT '" + clientCatalogName + "', B.TABSCHEMA, B.TABNAME, A.COLNAME, 0, A.TYPENAME, A.LENGTH, 0, A.SCALE, 10, 1, A.REMARKS, " +
		    		"A.DEFAULT, 0, 0, 0, A.COLNO+1, 'YES',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, A.CODEPAGE FROM " + catalogSchema + ".COLUMNS A, "
		        + catalogSchema + ".TABLES B  WHERE NULLS LIKE '%Y%' AND B.BASE_TABNAME=A.TABNAME "
		        + " AND A.TABSCHEMA=B.BASE_TABSCHEMA";
		    
		    String noSynCondition = 
		    		"SELECT '" + clientCatalogName + "', B.TABSCHEMA, B.TABNAME, A.COLNAME, 0, A.TYPENAME, A.LENGTH, 0, A.SCALE, 10, 0, A.REMARKS, " +
		    		"A.DEFAULT, 0, 0, 0, A.COLNO+1, 'NO',nullif(1,1),nullif(1,1),nullif(1,1),nullif(1,1), GENERATED, A.CODEPAGE FROM " + catalogSchema + ".COLUMNS A, "
		        + catalogSchema + ".TABLES B  WHERE NULLS LIKE '%N%' AND B.BASE_TABNAME=A.TABNAME "
		        + " AND A.TABSCHEMA=B.BASE_TABSCHEMA";

		    String synCond = buildPatternCondition(api, synPatColNames, args,
		        new int[] { 2, 3, 4 });

		    // The alias selects sit beside the plain ones, so a column appears once under its
		    // table and once more under each alias of that table.
		    qstr.append(yesCondition).append(cond)
		    	.append(unionAll).append(yesSynCondition).append(synCond)
		    	.append(unionAll).append(noCondition).append(cond)
		    	.append(unionAll).append(noSynCondition).append(synCond)
		    	.append(orderByClause);
		}
		return qstr.toString();
	}
}

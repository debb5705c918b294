package com.welrovo.jdbc.oracleservicecloud.base;

import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc.PhoenixResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DatabaseMetaData of a driver connection: what the driver supports, and its catalogs (tables,
 * columns, keys) as result sets. The catalog methods a driver does not answer return empty
 * results.
 */
public abstract class BaseImplDatabaseMetaData implements DatabaseMetaData {
	protected final Connection connection;
	/**
	 * Empty strings and zero until a subclass sets them, so these getters never return null.
	 */
	protected String databaseProductName = "";
	protected String databaseProductVersion = "";
	protected int databaseMajorVersion;
	protected int databaseMinorVersion;
	protected String driverName = "";
	protected String driverVersion = "";
	protected int driverMajorVersion;
	protected int driverMinorVersion;
	/**
	 * Null until a subclass sets them.
	 */
	protected String url;
	protected String userName;

	/**
	 * The connection answers isReadOnly and getConnection. The product and driver fields are left
	 * for a subclass to set.
	 */
	protected BaseImplDatabaseMetaData(Connection connection) {
		this.connection = connection;
	}

	/** A result set with the given columns (java.sql.Types) and rows. */
	protected ResultSet result(String[] names, int[] types, List<Object[]> rows) {
		// names and types are parallel arrays with one entry per column, and each row holds one
		// value per column. No statement owns the result.
		return new PhoenixResultSet(null, names, types, rows);
	}

	private ResultSet empty() {
		// Has no columns and no rows. The standard columns of a catalog result are absent, so a
		// caller may only rely on the result being empty.
		return result(new String[0], new int[0], new ArrayList<>());
	}

	@Override
	public boolean allProceduresAreCallable() throws java.sql.SQLException {
		// Questions the driver does not answer throw SQLFeatureNotSupportedException instead of
		// returning false. Callers that probe capabilities must catch it.
		throw new java.sql.SQLFeatureNotSupportedException("allProceduresAreCallable");
	}

	@Override
	public boolean allTablesAreSelectable() throws java.sql.SQLException {
		// Every table the driver lists can be read with SELECT.
		return true;
	}

	@Override
	public java.lang.String getURL() throws java.sql.SQLException {
		return url;
	}

	@Override
	public java.lang.String getUserName() throws java.sql.SQLException {
		return userName;
	}

	@Override
	public boolean isReadOnly() throws java.sql.SQLException {
		// Follows the connection's read-only setting at the time of the call.
		return connection.isReadOnly();
	}

	@Override
	public boolean nullsAreSortedHigh() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedHigh");
	}

	@Override
	public boolean nullsAreSortedLow() throws java.sql.SQLException {
		// This is the only null-ordering question answered: nulls sort low.
		return true;
	}

	@Override
	public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedAtStart");
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("nullsAreSortedAtEnd");
	}

	@Override
	public java.lang.String getDatabaseProductName() throws java.sql.SQLException {
		return databaseProductName;
	}

	@Override
	public java.lang.String getDatabaseProductVersion() throws java.sql.SQLException {
		return databaseProductVersion;
	}

	@Override
	public java.lang.String getDriverName() throws java.sql.SQLException {
		return driverName;
	}

	@Override
	public java.lang.String getDriverVersion() throws java.sql.SQLException {
		return driverVersion;
	}

	@Override
	public int getDriverMajorVersion() {
		// Zero until a subclass sets them. Unlike most getters here, these two throw nothing.
		return driverMajorVersion;
	}

	@Override
	public int getDriverMinorVersion() {
		return driverMinorVersion;
	}

	@Override
	public boolean usesLocalFiles() throws java.sql.SQLException {
		// The driver keeps no tables in local files.
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("usesLocalFilePerTable");
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsMixedCaseIdentifiers");
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
		// Unquoted names are treated as upper case.
		return true;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("storesLowerCaseIdentifiers");
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("storesMixedCaseIdentifiers");
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		// Quoted names keep their mixed case and are stored as written.
		return true;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("storesUpperCaseQuotedIdentifiers");
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("storesLowerCaseQuotedIdentifiers");
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
		return true;
	}

	@Override
	public java.lang.String getIdentifierQuoteString() throws java.sql.SQLException {
		// Quoted identifiers use double quotes.
		return "\"";
	}

	@Override
	public java.lang.String getSQLKeywords() throws java.sql.SQLException {
		// An empty list means no keywords beyond SQL:2003.
		return "";
	}

	@Override
	public java.lang.String getNumericFunctions() throws java.sql.SQLException {
		// No functions are advertised; the string, system and time-date lists are empty too.
		return "";
	}

	@Override
	public java.lang.String getStringFunctions() throws java.sql.SQLException {
		return "";
	}

	@Override
	public java.lang.String getSystemFunctions() throws java.sql.SQLException {
		return "";
	}

	@Override
	public java.lang.String getTimeDateFunctions() throws java.sql.SQLException {
		return "";
	}

	@Override
	public java.lang.String getSearchStringEscape() throws java.sql.SQLException {
		// A backslash escapes _ and % in name patterns given to the catalog methods.
		return "\\";
	}

	@Override
	public java.lang.String getExtraNameCharacters() throws java.sql.SQLException {
		return "";
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsAlterTableWithAddColumn");
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsAlterTableWithDropColumn");
	}

	@Override
	public boolean supportsColumnAliasing() throws java.sql.SQLException {
		// Column aliasing is reported as unsupported.
		return false;
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
		// An expression combining NULL with a non-null value yields NULL.
		return true;
	}

	@Override
	public boolean supportsConvert() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsConvert");
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsConvert");
	}

	@Override
	public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsTableCorrelationNames");
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsDifferentTableCorrelationNames");
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
		// ORDER BY takes columns, not expressions, but may name columns that are not selected.
		return false;
	}

	@Override
	public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
		return true;
	}

	@Override
	public boolean supportsGroupBy() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsGroupBy");
	}

	@Override
	public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsGroupByUnrelated");
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsGroupByBeyondSelect");
	}

	@Override
	public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
		// LIKE takes no ESCAPE clause.
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() throws java.sql.SQLException {
		// One statement produces at most one result set.
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsMultipleTransactions");
	}

	@Override
	public boolean supportsNonNullableColumns() throws java.sql.SQLException {
		// Columns may be declared NOT NULL.
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
		// Only the minimum grammar is claimed; the core and extended questions throw.
		return true;
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCoreSQLGrammar");
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsExtendedSQLGrammar");
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92EntryLevelSQL");
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92IntermediateSQL");
	}

	@Override
	public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsANSI92FullSQL");
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsIntegrityEnhancementFacility");
	}

	@Override
	public boolean supportsOuterJoins() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsOuterJoins");
	}

	@Override
	public boolean supportsFullOuterJoins() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsFullOuterJoins");
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsLimitedOuterJoins");
	}

	@Override
	public java.lang.String getSchemaTerm() throws java.sql.SQLException {
		// These are the names tools show for schema, procedure and catalog.
		return "schema";
	}

	@Override
	public java.lang.String getProcedureTerm() throws java.sql.SQLException {
		return "procedure";
	}

	@Override
	public java.lang.String getCatalogTerm() throws java.sql.SQLException {
		return "catalog";
	}

	@Override
	public boolean isCatalogAtStart() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("isCatalogAtStart");
	}

	@Override
	public java.lang.String getCatalogSeparator() throws java.sql.SQLException {
		// Catalog and schema qualifiers are separated by a dot.
		return ".";
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
		// Names may be schema-qualified in data manipulation and in table definitions.
		return true;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInProcedureCalls");
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
		return true;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInIndexDefinitions");
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSchemasInPrivilegeDefinitions");
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInDataManipulation");
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInProcedureCalls");
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInTableDefinitions");
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInIndexDefinitions");
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCatalogsInPrivilegeDefinitions");
	}

	@Override
	public boolean supportsPositionedDelete() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsPositionedDelete");
	}

	@Override
	public boolean supportsPositionedUpdate() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsPositionedUpdate");
	}

	@Override
	public boolean supportsSelectForUpdate() throws java.sql.SQLException {
		// SELECT ... FOR UPDATE is not supported, so no rows are locked.
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsStoredProcedures");
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInComparisons");
	}

	@Override
	public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInExists");
	}

	@Override
	public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInIns");
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSubqueriesInQuantifieds");
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsCorrelatedSubqueries");
	}

	@Override
	public boolean supportsUnion() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsUnion");
	}

	@Override
	public boolean supportsUnionAll() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsUnionAll");
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsOpenCursorsAcrossCommit");
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsOpenCursorsAcrossRollback");
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsOpenStatementsAcrossCommit");
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsOpenStatementsAcrossRollback");
	}

	@Override
	public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxBinaryLiteralLength");
	}

	@Override
	public int getMaxCharLiteralLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxCharLiteralLength");
	}

	@Override
	public int getMaxColumnNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnNameLength");
	}

	@Override
	public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInGroupBy");
	}

	@Override
	public int getMaxColumnsInIndex() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInIndex");
	}

	@Override
	public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInOrderBy");
	}

	@Override
	public int getMaxColumnsInSelect() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInSelect");
	}

	@Override
	public int getMaxColumnsInTable() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxColumnsInTable");
	}

	@Override
	public int getMaxConnections() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxConnections");
	}

	@Override
	public int getMaxCursorNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxCursorNameLength");
	}

	@Override
	public int getMaxIndexLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxIndexLength");
	}

	@Override
	public int getMaxSchemaNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxSchemaNameLength");
	}

	@Override
	public int getMaxProcedureNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxProcedureNameLength");
	}

	@Override
	public int getMaxCatalogNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxCatalogNameLength");
	}

	@Override
	public int getMaxRowSize() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxRowSize");
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("doesMaxRowSizeIncludeBlobs");
	}

	@Override
	public int getMaxStatementLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxStatementLength");
	}

	@Override
	public int getMaxStatements() throws java.sql.SQLException {
		// Zero means no known limit on open statements.
		return 0;
	}

	@Override
	public int getMaxTableNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxTableNameLength");
	}

	@Override
	public int getMaxTablesInSelect() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxTablesInSelect");
	}

	@Override
	public int getMaxUserNameLength() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getMaxUserNameLength");
	}

	@Override
	public int getDefaultTransactionIsolation() throws java.sql.SQLException {
		// No transactions are supported, so every statement stands alone.
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsTransactions() throws java.sql.SQLException {
		return false;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
		// Only TRANSACTION_NONE is accepted, matching getDefaultTransactionIsolation.
		return level == Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsDataDefinitionAndDataManipulationTransactions");
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsDataManipulationTransactionsOnly");
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("dataDefinitionCausesTransactionCommit");
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
		// Data definition inside a transaction is ignored there.
		return true;
	}

	@Override
	public java.sql.ResultSet getProcedures(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern) throws java.sql.SQLException {
		// Catalog methods return empty results here; a subclass that answers one overrides it.
		return empty();
	}

	@Override
	public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String[] types) throws java.sql.SQLException {
		// Without an override no tables are listed, even though allTablesAreSelectable is true.
		return empty();
	}

	@Override
	public java.sql.ResultSet getSchemas() throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getCatalogs() throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getTableTypes() throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getPrimaryKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getCrossReference(java.lang.String parentCatalog, java.lang.String parentSchema, java.lang.String parentTable, java.lang.String foreignCatalog, java.lang.String foreignSchema, java.lang.String foreignTable) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public boolean supportsResultSetType(int type) throws java.sql.SQLException {
		// Results are forward-only.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws java.sql.SQLException {
		// Results are also read-only, so no result set is updatable.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ownUpdatesAreVisible");
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ownDeletesAreVisible");
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ownInsertsAreVisible");
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("othersUpdatesAreVisible");
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("othersDeletesAreVisible");
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("othersInsertsAreVisible");
	}

	@Override
	public boolean updatesAreDetected(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("updatesAreDetected");
	}

	@Override
	public boolean deletesAreDetected(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("deletesAreDetected");
	}

	@Override
	public boolean insertsAreDetected(int type) throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("insertsAreDetected");
	}

	@Override
	public boolean supportsBatchUpdates() throws java.sql.SQLException {
		// Statements may be batched.
		return true;
	}

	@Override
	public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.Connection getConnection() throws java.sql.SQLException {
		return connection;
	}

	@Override
	public boolean supportsSavepoints() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsSavepoints");
	}

	@Override
	public boolean supportsNamedParameters() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsNamedParameters");
	}

	@Override
	public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsMultipleOpenResults");
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsGetGeneratedKeys");
	}

	@Override
	public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
		// Only CLOSE_CURSORS_AT_COMMIT is accepted, matching getResultSetHoldability.
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getResultSetHoldability() throws java.sql.SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getDatabaseMajorVersion() throws java.sql.SQLException {
		// Zero unless a subclass sets the database version.
		return databaseMajorVersion;
	}

	@Override
	public int getDatabaseMinorVersion() throws java.sql.SQLException {
		return databaseMinorVersion;
	}

	@Override
	public int getJDBCMajorVersion() throws java.sql.SQLException {
		// Together with getJDBCMinorVersion this reports JDBC 4.2.
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() throws java.sql.SQLException {
		return 2;
	}

	@Override
	public int getSQLStateType() throws java.sql.SQLException {
		// SQLSTATE values follow the SQL standard convention rather than X/Open.
		return DatabaseMetaData.sqlStateSQL;
	}

	@Override
	public boolean locatorsUpdateCopy() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("locatorsUpdateCopy");
	}

	@Override
	public boolean supportsStatementPooling() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsStatementPooling");
	}

	@Override
	public java.sql.RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
		// Row ids are not supported.
		return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public java.sql.ResultSet getSchemas(java.lang.String catalog, java.lang.String schemaPattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("supportsStoredFunctionsUsingCallSyntax");
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("autoCommitFailureClosesAllResultSets");
	}

	@Override
	public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public java.sql.ResultSet getPseudoColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
		return empty();
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("generatedKeyAlwaysReturned");
	}
	@Override
	public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
		// Unwraps only to types this object itself implements, since it wraps no other object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface);
	}

	@Override
	public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
		// Matches unwrap: true exactly when unwrap would succeed.
		return iface.isInstance(this);
	}
}

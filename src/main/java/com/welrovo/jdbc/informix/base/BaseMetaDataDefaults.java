/*
 * Answers every call of java.sql.DatabaseMetaData with a fixed value, so a subclass can override
 * only the calls it can answer and inherit the rest. No method reads state or touches a connection
 * or the server, and the class holds no fields, so calls may come in any order and repeated calls
 * give the same answer. Beyond the neutral values, getConnection, getRowIdLifetime and unwrap
 * return null. Methods taking arguments ignore them, so an answer never depends on what is asked.
 */
package com.welrovo.jdbc.informix.base;

/**
 * The calls of java.sql.DatabaseMetaData that this driver does not offer: each answers the neutral value (false, 0, empty) or, where it would return rows, refuses with SQLFeatureNotSupportedException.
 * The driver's class extends this and overrides what it offers.
 */
public abstract class BaseMetaDataDefaults implements java.sql.DatabaseMetaData {

    /**
     * Refuses with a reason that is only the method name. SQLFeatureNotSupportedException is an
     * SQLException subclass, so callers can catch it apart from other failures and fall back.
     */
    @Override
    public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getAttributes");
    }

    /**
     * False tells tools the database accepts writes. No connection setting is consulted, so a
     * read-only connection still reports false here unless a subclass overrides this.
     */
    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return false;
    }

    /**
     * Returns the empty string rather than null, so callers that test the URL for null see a value
     * and must also check for emptiness.
     */
    @Override
    public java.lang.String getURL() throws java.sql.SQLException {
        return "";
    }

    /**
     * Both access flags are false, so callers must assume that some procedures and tables listed
     * elsewhere may not be usable by the current user.
     */
    @Override
    public boolean allProceduresAreCallable() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws java.sql.SQLException {
        return false;
    }

    /**
     * Empty, not the name of the connected user, so any display of who is logged in stays blank
     * until this is overridden.
     */
    @Override
    public java.lang.String getUserName() throws java.sql.SQLException {
        return "";
    }

    /**
     * All four null-ordering flags are false, so a caller that checks them in turn learns nothing
     * about where nulls sort and must pick its own default.
     */
    @Override
    public boolean nullsAreSortedHigh() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
        return false;
    }

    /**
     * Product and driver names and versions are empty strings, so log lines or tools that print
     * them show nothing until the subclass supplies values.
     */
    @Override
    public java.lang.String getDatabaseProductName() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getDatabaseProductVersion() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getDriverName() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getDriverVersion() throws java.sql.SQLException {
        return "";
    }

    /**
     * Declares no SQLException, as the interface does for both driver version numbers. Together
     * with the minor version, it reports version 0.0.
     */
    @Override
    public int getDriverMajorVersion() {
        return 0;
    }

    @Override
    public int getDriverMinorVersion() {
        return 0;
    }

    /**
     * False tells callers that no table data lives in local files, and the per-table flag that
     * follows is false as well.
     */
    @Override
    public boolean usesLocalFiles() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws java.sql.SQLException {
        return false;
    }

    /**
     * All eight identifier-case flags, quoted and unquoted, are false, so a caller that normalises
     * names before a catalogue lookup finds no case rule to apply.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        return false;
    }

    /**
     * Code that wraps identifiers in this string sends them unquoted, since adding the empty
     * string before and after a name leaves it as it was.
     */
    @Override
    public java.lang.String getIdentifierQuoteString() throws java.sql.SQLException {
        return "";
    }

    /**
     * The keyword and function lists are empty. Splitting one on commas with String.split gives a
     * one-element array holding the empty string, not an empty array.
     */
    @Override
    public java.lang.String getSQLKeywords() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getNumericFunctions() throws java.sql.SQLException {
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

    /**
     * An escape of the empty string adds nothing before % or _ in a name, so a caller escaping a
     * table name for a pattern argument still has those characters match as wildcards.
     */
    @Override
    public java.lang.String getSearchStringEscape() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getExtraNameCharacters() throws java.sql.SQLException {
        return "";
    }

    /**
     * Adding and dropping columns through ALTER TABLE are both reported unsupported.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsColumnAliasing() throws java.sql.SQLException {
        return false;
    }

    /**
     * False reports that concatenating NULL with a non-null value does not give NULL.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert() throws java.sql.SQLException {
        return false;
    }

    /**
     * Ignores both type codes, so a pair such as Types.INTEGER to Types.VARCHAR gets false, just
     * as an unknown pair would.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
        return false;
    }

    /**
     * Table correlation names, and correlation names that differ from the table names, are both
     * reported unsupported.
     */
    @Override
    public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
        return false;
    }

    /**
     * ORDER BY on expressions and ORDER BY on columns not in the select list are both reported
     * unsupported.
     */
    @Override
    public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
        return false;
    }

    /**
     * The three GROUP BY flags are false, so no grouping form is advertised, not even a plain
     * GROUP BY.
     */
    @Override
    public boolean supportsGroupBy() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
        return false;
    }

    /**
     * False, so callers building LIKE patterns get no promise that an ESCAPE clause is understood.
     */
    @Override
    public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
        return false;
    }

    /**
     * Neither several result sets from one execute nor several open transactions is reported.
     */
    @Override
    public boolean supportsMultipleResultSets() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws java.sql.SQLException {
        return false;
    }

    /**
     * False, so NOT NULL column constraints are not advertised.
     */
    @Override
    public boolean supportsNonNullableColumns() throws java.sql.SQLException {
        return false;
    }

    /**
     * All three ODBC grammar levels are false, the minimum level included, and the three ANSI-92
     * levels below are false as well.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
        return false;
    }

    /**
     * The three join flags are all false, so a caller that checks supportsOuterJoins first and
     * then the narrower flags finds no join form reported.
     */
    @Override
    public boolean supportsOuterJoins() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsFullOuterJoins() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
        return false;
    }

    /**
     * The schema, procedure and catalog terms are empty, so user interfaces that label objects by
     * these words show blank labels.
     */
    @Override
    public java.lang.String getSchemaTerm() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getProcedureTerm() throws java.sql.SQLException {
        return "";
    }

    @Override
    public java.lang.String getCatalogTerm() throws java.sql.SQLException {
        return "";
    }

    @Override
    public boolean isCatalogAtStart() throws java.sql.SQLException {
        return false;
    }

    /**
     * A caller that qualifies a table with this separator runs the names together: catalog db and
     * table t give dbt.
     */
    @Override
    public java.lang.String getCatalogSeparator() throws java.sql.SQLException {
        return "";
    }

    /**
     * Every schema and catalog placement flag is false, so callers should not put a schema or
     * catalog name in any of the listed kinds of statement.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
        return false;
    }

    /**
     * Positioned DELETE, positioned UPDATE and SELECT FOR UPDATE are all reported unsupported.
     */
    @Override
    public boolean supportsPositionedDelete() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws java.sql.SQLException {
        return false;
    }

    /**
     * False for stored procedures. The getProcedures and getProcedureColumns calls further down
     * refuse outright rather than return an empty list.
     */
    @Override
    public boolean supportsStoredProcedures() throws java.sql.SQLException {
        return false;
    }

    /**
     * All five subquery flags are false, correlated subqueries included.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
        return false;
    }

    /**
     * UNION and UNION ALL are both reported unsupported.
     */
    @Override
    public boolean supportsUnion() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsUnionAll() throws java.sql.SQLException {
        return false;
    }

    /**
     * The four flags for keeping cursors and statements open across commit and rollback are false,
     * telling callers to treat them as closed after each commit or rollback.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
        return false;
    }

    /**
     * Zero is the JDBC answer for no known limit. A caller sizing names or buffers from these
     * maximums must treat 0 as unbounded or unknown rather than as a length of zero.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxConnections() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws java.sql.SQLException {
        return 0;
    }

    /**
     * False says getMaxRowSize does not count blob columns, though that limit is itself reported
     * as 0.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
        return false;
    }

    @Override
    public int getMaxStatementLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws java.sql.SQLException {
        return 0;
    }

    /**
     * Zero equals Connection.TRANSACTION_NONE, which agrees with supportsTransactions below
     * returning false.
     */
    @Override
    public int getDefaultTransactionIsolation() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public boolean supportsTransactions() throws java.sql.SQLException {
        return false;
    }

    /**
     * The level argument is ignored, so every isolation constant, including TRANSACTION_NONE, gets
     * false.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
        return false;
    }

    /**
     * All four flags on DDL inside transactions are false, so a caller learns neither that DDL
     * commits nor that it is ignored inside a transaction.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
        return false;
    }

    /**
     * Like every row-producing catalogue call in this class, this refuses instead of returning an
     * empty ResultSet. A caller therefore cannot iterate an empty list and must catch the
     * exception.
     */
    @Override
    public java.sql.ResultSet getProcedures(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getProcedures");
    }

    @Override
    public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getProcedureColumns");
    }

    @Override
    public java.sql.ResultSet getTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String[] types) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTables");
    }

    @Override
    public java.sql.ResultSet getSchemas(java.lang.String catalog, java.lang.String schemaPattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSchemas");
    }

    /**
     * Both getSchemas overloads give the same reason text, so the message alone does not tell
     * which overload was called.
     */
    @Override
    public java.sql.ResultSet getSchemas() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSchemas");
    }

    @Override
    public java.sql.ResultSet getCatalogs() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCatalogs");
    }

    @Override
    public java.sql.ResultSet getTableTypes() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTableTypes");
    }

    @Override
    public java.sql.ResultSet getColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getColumns");
    }

    @Override
    public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getColumnPrivileges");
    }

    @Override
    public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTablePrivileges");
    }

    @Override
    public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getBestRowIdentifier");
    }

    @Override
    public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getVersionColumns");
    }

    @Override
    public java.sql.ResultSet getPrimaryKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getPrimaryKeys");
    }

    @Override
    public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getImportedKeys");
    }

    @Override
    public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getExportedKeys");
    }

    @Override
    public java.sql.ResultSet getCrossReference(java.lang.String parentCatalog, java.lang.String parentSchema, java.lang.String parentTable, java.lang.String foreignCatalog, java.lang.String foreignSchema, java.lang.String foreignTable) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getCrossReference");
    }

    /**
     * Refused like the other catalogue calls, so the mapping from server type names cannot be
     * discovered through this class.
     */
    @Override
    public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getTypeInfo");
    }

    @Override
    public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getIndexInfo");
    }

    /**
     * Both result-set capability checks ignore their arguments and answer false for every type and
     * concurrency pair.
     */
    @Override
    public boolean supportsResultSetType(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws java.sql.SQLException {
        return false;
    }

    /**
     * Each of the nine visibility and detection checks ignores the result-set type passed and
     * returns false.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws java.sql.SQLException {
        return false;
    }

    /**
     * False whatever the statement kind, and nothing else in this class depends on the flag.
     */
    @Override
    public boolean supportsBatchUpdates() throws java.sql.SQLException {
        return false;
    }

    @Override
    public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getUDTs");
    }

    /**
     * Returns null instead of the owning connection, so a caller that navigates from the metadata
     * back to its connection gets null until a subclass overrides this.
     */
    @Override
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        return null;
    }

    /**
     * Savepoints, named parameters, multiple open results and generated keys are all reported
     * absent, so none of them is advertised to a caller checking before use.
     */
    @Override
    public boolean supportsSavepoints() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
        return false;
    }

    @Override
    public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSuperTypes");
    }

    @Override
    public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getSuperTables");
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
        return false;
    }

    /**
     * Fixed at 0. The supportsResultSetHoldability call above ignores its argument and answers
     * false for any holdability.
     */
    @Override
    public int getResultSetHoldability() throws java.sql.SQLException {
        return 0;
    }

    /**
     * Database and JDBC version numbers are all 0, so a version check such as major >= 4 fails for
     * every caller until these are overridden.
     */
    @Override
    public int getDatabaseMajorVersion() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getDatabaseMinorVersion() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getJDBCMajorVersion() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getJDBCMinorVersion() throws java.sql.SQLException {
        return 0;
    }

    @Override
    public int getSQLStateType() throws java.sql.SQLException {
        return 0;
    }

    /**
     * False reports that updates made through a LOB locator change the stored value itself rather
     * than a copy.
     */
    @Override
    public boolean locatorsUpdateCopy() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws java.sql.SQLException {
        return false;
    }

    /**
     * Returns null rather than a RowIdLifetime constant.
     */
    @Override
    public java.sql.RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
        return null;
    }

    /**
     * Neither call-syntax stored functions nor autocommit failure closing result sets is reported.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
        return false;
    }

    /**
     * The client-info, function and pseudo-column queries refuse in the same way as the earlier
     * catalogue calls.
     */
    @Override
    public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getClientInfoProperties");
    }

    @Override
    public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFunctions");
    }

    @Override
    public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getFunctionColumns");
    }

    @Override
    public java.sql.ResultSet getPseudoColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("getPseudoColumns");
    }

    /**
     * False, so callers are not told that generated keys come back for every statement.
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
        return false;
    }

    /**
     * Returns null for any interface without checking it, unlike the parameter metadata class,
     * which casts when the object matches and otherwise throws.
     */
    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        return null;
    }

    /**
     * False for every class, even DatabaseMetaData itself, which this object implements.
     */
    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        return false;
    }
}

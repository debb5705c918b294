/*
 * Hands a driver's DatabaseMetaData to callers of a connection handle while keeping result sets
 * and the connection on the wrapper side. Most methods forward straight to the driver object and
 * return its value or let its SQLException pass unchanged. Methods that return a ResultSet route
 * it through wrap(), so callers get a WrappedResultSet over the driver's rows. getConnection
 * returns the handle this object was built with rather than asking the driver. unwrap and
 * isWrapperFor check this wrapper first and the driver object second. The two final references set
 * in the constructor are the only state, and nothing is cached between calls.
 */
package com.welrovo.jdbcx.ddcloud.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Database metadata read through a connection handle: its connection is the handle.
 */
public class WrappedDatabaseMetaData implements DatabaseMetaData
{
    /**
     * Driver metadata that every capability query and catalog lookup forwards to; set once in the
     * constructor and dereferenced by each forwarded call.
     */
    protected final DatabaseMetaData metaData;
    /**
     * Handle handed back by getConnection; it is stored and returned here, never called.
     */
    protected final BaseConnectionWrapper connection;

    /**
     * Argument order is driver metadata first, then handle; both references are kept as given,
     * without checks.
     */
    public WrappedDatabaseMetaData(DatabaseMetaData metaData, BaseConnectionWrapper connection)
    {
        this.metaData = metaData;
        this.connection = connection;
    }

    /**
     * Wraps each non-null driver result set in a WrappedResultSet whose first constructor argument
     * is null, so the wrapper is given the rows and nothing else from this metadata object. A null
     * from the driver is passed back as null rather than wrapped. For example, when getTables
     * yields a driver ResultSet r, the caller receives new WrappedResultSet(null, r).
     */
    protected ResultSet wrap(ResultSet resultSet)
    {
        return resultSet == null ? null : new WrappedResultSet(null, resultSet);
    }

    /**
     * Capability queries like this one return the driver's answer directly; nothing is cached, so
     * each call reaches the driver object again and may throw its SQLException.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        return metaData.allProceduresAreCallable();
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        return metaData.allTablesAreSelectable();
    }

    /**
     * Reports the URL as the driver metadata knows it, which may be null when the driver cannot
     * form one.
     */
    @Override
    public String getURL() throws SQLException
    {
        return metaData.getURL();
    }

    @Override
    public String getUserName() throws SQLException
    {
        return metaData.getUserName();
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return metaData.isReadOnly();
    }

    /**
     * The four null-ordering queries are separate driver answers, not derived from one another. A
     * driver can report nullsAreSortedHigh as true while nullsAreSortedAtEnd is false, since high
     * means by value and at end means regardless of sort direction.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        return metaData.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        return metaData.nullsAreSortedLow();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        return metaData.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        return metaData.nullsAreSortedAtEnd();
    }

    /**
     * Product name and version strings describe the database behind the driver object, passed
     * through exactly as the driver gives them.
     */
    @Override
    public String getDatabaseProductName() throws SQLException
    {
        return metaData.getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        return metaData.getDatabaseProductVersion();
    }

    @Override
    public String getDriverName() throws SQLException
    {
        return metaData.getDriverName();
    }

    @Override
    public String getDriverVersion() throws SQLException
    {
        return metaData.getDriverVersion();
    }

    /**
     * The driver-version getters declare no SQLException, matching DatabaseMetaData, so this pair
     * cannot fail with a checked exception.
     */
    @Override
    public int getDriverMajorVersion()
    {
        return metaData.getDriverMajorVersion();
    }

    @Override
    public int getDriverMinorVersion()
    {
        return metaData.getDriverMinorVersion();
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        return metaData.usesLocalFiles();
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        return metaData.usesLocalFilePerTable();
    }

    /**
     * The identifier-case queries tell callers how the database stores unquoted and quoted names.
     * Callers use that to spell names handed to catalog methods such as getTables, whose arguments
     * reach the driver unchanged.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        return metaData.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return metaData.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return metaData.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return metaData.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        return metaData.supportsMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return metaData.storesUpperCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return metaData.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return metaData.storesMixedCaseQuotedIdentifiers();
    }

    /**
     * Per JDBC a single space means identifier quoting is not supported; the string is returned as
     * the driver gives it.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        return metaData.getIdentifierQuoteString();
    }

    /**
     * Per JDBC, a comma-separated list of the database's SQL keywords that are not also SQL:2003
     * keywords.
     */
    @Override
    public String getSQLKeywords() throws SQLException
    {
        return metaData.getSQLKeywords();
    }

    /**
     * The function lists, like the keywords above, are comma-separated names as the driver reports
     * them.
     */
    @Override
    public String getNumericFunctions() throws SQLException
    {
        return metaData.getNumericFunctions();
    }

    @Override
    public String getStringFunctions() throws SQLException
    {
        return metaData.getStringFunctions();
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        return metaData.getSystemFunctions();
    }

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        return metaData.getTimeDateFunctions();
    }

    /**
     * Callers put this string before _ or % in the pattern arguments of the result-set methods
     * below to match those characters literally; since patterns reach the driver unchanged, the
     * driver's escape is the one that applies.
     */
    @Override
    public String getSearchStringEscape() throws SQLException
    {
        return metaData.getSearchStringEscape();
    }

    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        return metaData.getExtraNameCharacters();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        return metaData.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        return metaData.supportsAlterTableWithDropColumn();
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        return metaData.supportsColumnAliasing();
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        return metaData.nullPlusNonNullIsNull();
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        return metaData.supportsConvert();
    }

    /**
     * Both arguments are java.sql.Types codes passed through unchecked; for example,
     * supportsConvert(Types.INTEGER, Types.VARCHAR) asks whether CONVERT can turn an integer into
     * a varchar.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        return metaData.supportsConvert(fromType, toType);
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        return metaData.supportsTableCorrelationNames();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        return metaData.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        return metaData.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        return metaData.supportsOrderByUnrelated();
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        return metaData.supportsGroupBy();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        return metaData.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        return metaData.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        return metaData.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        return metaData.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        return metaData.supportsMultipleTransactions();
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        return metaData.supportsNonNullableColumns();
    }

    /**
     * The grammar and ANSI-92 level queries report the driver's claims level by level; each is a
     * separate call to the driver object.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        return metaData.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        return metaData.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        return metaData.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        return metaData.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        return metaData.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        return metaData.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        return metaData.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        return metaData.supportsOuterJoins();
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        return metaData.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        return metaData.supportsLimitedOuterJoins();
    }

    /**
     * The term getters return the database's own word for schema, procedure and catalog, as the
     * driver gives it.
     */
    @Override
    public String getSchemaTerm() throws SQLException
    {
        return metaData.getSchemaTerm();
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        return metaData.getProcedureTerm();
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        return metaData.getCatalogTerm();
    }

    /**
     * isCatalogAtStart and getCatalogSeparator together say how a fully qualified table name is
     * built; for example, a separator of . with the catalog at the start gives catalog.table.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        return metaData.isCatalogAtStart();
    }

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        return metaData.getCatalogSeparator();
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        return metaData.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return metaData.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return metaData.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        return metaData.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return metaData.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        return metaData.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return metaData.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return metaData.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        return metaData.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        return metaData.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        return metaData.supportsPositionedUpdate();
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        return metaData.supportsSelectForUpdate();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        return metaData.supportsStoredProcedures();
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        return metaData.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return metaData.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return metaData.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        return metaData.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return metaData.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        return metaData.supportsUnion();
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        return metaData.supportsUnionAll();
    }

    /**
     * The four open-across queries say whether cursors and statements survive a commit or rollback
     * on the driver's connection.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        return metaData.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        return metaData.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        return metaData.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        return metaData.supportsOpenStatementsAcrossRollback();
    }

    /**
     * The max-value getters return the driver's limits, where per JDBC 0 means no limit or a limit
     * that is not known.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        return metaData.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        return metaData.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        return metaData.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        return metaData.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        return metaData.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        return metaData.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        return metaData.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        return metaData.getMaxColumnsInTable();
    }

    /**
     * Counts the connections the database allows at once as the driver sees them, not handles or
     * pooled connections kept around this code.
     */
    @Override
    public int getMaxConnections() throws SQLException
    {
        return metaData.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        return metaData.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        return metaData.getMaxIndexLength();
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        return metaData.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        return metaData.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        return metaData.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        return metaData.getMaxRowSize();
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        return metaData.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        return metaData.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        return metaData.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        return metaData.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        return metaData.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        return metaData.getMaxUserNameLength();
    }

    /**
     * Returns one of the Connection.TRANSACTION_* codes, for example
     * Connection.TRANSACTION_READ_COMMITTED.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        return metaData.getDefaultTransactionIsolation();
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        return metaData.supportsTransactions();
    }

    /**
     * level is one of the Connection.TRANSACTION_* constants and is handed to the driver
     * unchecked.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        return metaData.supportsTransactionIsolationLevel(level);
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        return metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        return metaData.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        return metaData.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        return metaData.dataDefinitionIgnoredInTransactions();
    }

    /**
     * From here on, every method returning a ResultSet passes its catalog, schema and name
     * patterns unchanged to the driver and returns the rows through wrap(), so the result is
     * either null or a WrappedResultSet.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        return wrap(metaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        return wrap(metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    /**
     * types lists table type names such as those returned by getTableTypes; per JDBC, null leaves
     * every type in.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        return wrap(metaData.getTables(catalog, schemaPattern, tableNamePattern, types));
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        return wrap(metaData.getSchemas());
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        return wrap(metaData.getCatalogs());
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        return wrap(metaData.getTableTypes());
    }

    /**
     * columnNamePattern uses the same _ and % wildcards as the other patterns, escaped with the
     * string from getSearchStringEscape.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        return wrap(metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    /**
     * Here schema and table are plain names, not patterns, while the column name is a pattern.
     */
    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
    {
        return wrap(metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        return wrap(metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
    }

    /**
     * scope is one of the DatabaseMetaData.bestRow* constants and nullable says whether nullable
     * columns may be included; both go to the driver as given.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
    {
        return wrap(metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        return wrap(metaData.getVersionColumns(catalog, schema, table));
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        // Like the other key lookups, this takes exact schema and table names rather than
        // patterns; rows come back wrapped.
        return wrap(metaData.getPrimaryKeys(catalog, schema, table));
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        return wrap(metaData.getImportedKeys(catalog, schema, table));
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        return wrap(metaData.getExportedKeys(catalog, schema, table));
    }

    /**
     * Takes the parent table's catalog, schema and name first and the foreign table's second;
     * swapping them asks for the opposite relationship.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
    {
        return wrap(metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        return wrap(metaData.getTypeInfo());
    }

    /**
     * unique true keeps only unique indexes in the rows; approximate true lets the driver return
     * statistics that may be estimates.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
    {
        return wrap(metaData.getIndexInfo(catalog, schema, table, unique, approximate));
    }

    /**
     * type is a ResultSet.TYPE_* code and concurrency a ResultSet.CONCUR_* code, both passed
     * through unchecked.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        return metaData.supportsResultSetType(type);
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        return metaData.supportsResultSetConcurrency(type, concurrency);
    }

    /**
     * The visibility and detection queries take a ResultSet.TYPE_* code and report the driver's
     * behavior for result sets of that type.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        return metaData.ownUpdatesAreVisible(type);
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        return metaData.ownDeletesAreVisible(type);
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        return metaData.ownInsertsAreVisible(type);
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        return metaData.othersUpdatesAreVisible(type);
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        return metaData.othersDeletesAreVisible(type);
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        return metaData.othersInsertsAreVisible(type);
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        return metaData.updatesAreDetected(type);
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        return metaData.deletesAreDetected(type);
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        return metaData.insertsAreDetected(type);
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        return metaData.supportsBatchUpdates();
    }

    /**
     * types holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT; per JDBC, null
     * includes every user-defined type.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
    {
        return wrap(metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
    }

    /**
     * Returns the stored handle instead of calling metaData.getConnection(), so code that goes
     * from metadata back to its connection stays on the handle; a null handle given to the
     * constructor comes back as null.
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    /**
     * Capability queries resume here, forwarded unchanged like the ones above.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        return metaData.supportsSavepoints();
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        return metaData.supportsNamedParameters();
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return metaData.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return metaData.supportsGetGeneratedKeys();
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        return wrap(metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        return wrap(metaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        return wrap(metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
    }

    /**
     * holdability is ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT,
     * passed on as given.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        return metaData.supportsResultSetHoldability(holdability);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        return metaData.getResultSetHoldability();
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        return metaData.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        return metaData.getDatabaseMinorVersion();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        return metaData.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        return metaData.getJDBCMinorVersion();
    }

    /**
     * Returns DatabaseMetaData.sqlStateXOpen or sqlStateSQL, telling callers which convention
     * SQLException.getSQLState follows for this driver.
     */
    @Override
    public int getSQLStateType() throws SQLException
    {
        return metaData.getSQLStateType();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        return metaData.locatorsUpdateCopy();
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        return metaData.supportsStatementPooling();
    }

    /**
     * Says how long RowId values from this data source stay valid, as the driver reports it.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return metaData.getRowIdLifetime();
    }

    /**
     * Unlike getSchemas(), this overload narrows by catalog and schema pattern; its rows still go
     * through wrap().
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        return wrap(metaData.getSchemas(catalog, schemaPattern));
    }

    /**
     * Reports whether user-defined or vendor functions can be called with the stored procedure
     * escape syntax.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        return metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    /**
     * Per JDBC, reports whether a SQLException while autocommit is on closes all open result sets,
     * holdable ones included.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return metaData.autoCommitFailureClosesAllResultSets();
    }

    /**
     * Lists the client info properties the driver supports, returned as a wrapped result set.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        return wrap(metaData.getClientInfoProperties());
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        return wrap(metaData.getFunctions(catalog, schemaPattern, functionNamePattern));
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
    {
        return wrap(metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
    }

    /**
     * Pseudo columns are hidden columns a table may have, reported by the driver through a wrapped
     * result set.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        return wrap(metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return metaData.generatedKeyAlwaysReturned();
    }

    /**
     * Checks this wrapper before the driver object. unwrap(DatabaseMetaData.class) returns this
     * wrapper, since it is an instance of that interface. A driver-specific class falls to
     * metaData.unwrap, which returns the driver's object or throws SQLException.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        return metaData.unwrap(iface);
    }

    /**
     * Uses the same order as unwrap and short-circuits: any interface this wrapper implements
     * gives true without asking the driver, otherwise the driver's own answer is returned.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || metaData.isWrapperFor(iface);
    }

}

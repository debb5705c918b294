/*
 * Implements java.sql.DatabaseMetaData by forwarding every method to the DatabaseMetaData held in
 * md, which the constructor stores; since the field is protected and not final, subclasses may
 * replace it. Each answer, whether a flag, a limit, a name or a ResultSet, is md's answer returned
 * unchanged, and any SQLException md throws reaches the caller as it is. Nothing is cached: each
 * call asks md again, so a change of md affects every later call.
 */
package com.welrovo.jdbc.sforce.base;

/**
 * The base of the driver's DatabaseMetaData: it answers from the metadata of its SQL engine,
 * whose tables are those of the service; the driver's class overrides what differs.
 */
public abstract class BaseMetaDataSource implements java.sql.DatabaseMetaData {
    /** The metadata of the SQL engine. */
    protected java.sql.DatabaseMetaData md;

    /**
     * Stores md without a null check; with null, each forwarding method throws
     * NullPointerException when first used, not here.
     */
    protected BaseMetaDataSource(java.sql.DatabaseMetaData md) {
        this.md = md;
    }

    /**
     * Reports md's view of whether every procedure that getProcedures lists can be called by the
     * current user.
     */
    @Override
    public boolean allProceduresAreCallable() throws java.sql.SQLException {
        return md.allProceduresAreCallable();
    }

    /**
     * true means md claims the current user can SELECT every table that getTables returns.
     */
    @Override
    public boolean allTablesAreSelectable() throws java.sql.SQLException {
        return md.allTablesAreSelectable();
    }

    /**
     * Tells whether an SQLException in auto-commit mode closes all open result sets, as md reports
     * it.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws java.sql.SQLException {
        return md.autoCommitFailureClosesAllResultSets();
    }

    /**
     * This flag and the next describe what DDL does inside an open transaction in md: force a
     * commit, or get ignored.
     */
    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws java.sql.SQLException {
        return md.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws java.sql.SQLException {
        return md.dataDefinitionIgnoredInTransactions();
    }

    /**
     * type is a ResultSet type constant such as ResultSet.TYPE_SCROLL_INSENSITIVE, passed straight
     * to md; the same holds for the other AreDetected and AreVisible methods below.
     */
    @Override
    public boolean deletesAreDetected(int type) throws java.sql.SQLException {
        return md.deletesAreDetected(type);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws java.sql.SQLException {
        return md.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws java.sql.SQLException {
        return md.generatedKeyAlwaysReturned();
    }

    /**
     * Each ResultSet-returning method here hands back md's ResultSet; the caller owns it and
     * closes it, as JDBC asks of any metadata result.
     */
    @Override
    public java.sql.ResultSet getAttributes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, java.lang.String attributeNamePattern) throws java.sql.SQLException {
        return md.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
    }

    /**
     * scope is DatabaseMetaData.bestRowTemporary, bestRowTransaction or bestRowSession (0, 1, 2),
     * and nullable asks for columns that may be null; both reach md unchanged.
     */
    @Override
    public java.sql.ResultSet getBestRowIdentifier(java.lang.String catalog, java.lang.String schema, java.lang.String table, int scope, boolean nullable) throws java.sql.SQLException {
        return md.getBestRowIdentifier(catalog, schema, table, scope, nullable);
    }

    @Override
    public java.lang.String getCatalogSeparator() throws java.sql.SQLException {
        return md.getCatalogSeparator();
    }

    @Override
    public java.lang.String getCatalogTerm() throws java.sql.SQLException {
        return md.getCatalogTerm();
    }

    /**
     * The catalog names come from md, so they are the catalogs md lists.
     */
    @Override
    public java.sql.ResultSet getCatalogs() throws java.sql.SQLException {
        return md.getCatalogs();
    }

    @Override
    public java.sql.ResultSet getClientInfoProperties() throws java.sql.SQLException {
        return md.getClientInfoProperties();
    }

    /**
     * table is an exact name here, not a pattern, while columnNamePattern is a LIKE pattern; md
     * applies both rules.
     */
    @Override
    public java.sql.ResultSet getColumnPrivileges(java.lang.String catalog, java.lang.String schema, java.lang.String table, java.lang.String columnNamePattern) throws java.sql.SQLException {
        return md.getColumnPrivileges(catalog, schema, table, columnNamePattern);
    }

    /**
     * Patterns reach md untouched: "ACC%" matches any table name starting with ACC and "_" matches
     * one character; escaping uses the string that getSearchStringEscape returns.
     */
    @Override
    public java.sql.ResultSet getColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        return md.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    /**
     * Returns whatever connection md reports; no mapping to another connection object happens
     * here.
     */
    @Override
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        return md.getConnection();
    }

    /**
     * The parent arguments name the table holding the primary or unique key and the foreign
     * arguments the table whose foreign key refers to it; md matches them as exact names.
     */
    @Override
    public java.sql.ResultSet getCrossReference(java.lang.String parentCatalog, java.lang.String parentSchema, java.lang.String parentTable, java.lang.String foreignCatalog, java.lang.String foreignSchema, java.lang.String foreignTable) throws java.sql.SQLException {
        return md.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    }

    /**
     * Version numbers and product names in this group describe md's database as md reports them.
     */
    @Override
    public int getDatabaseMajorVersion() throws java.sql.SQLException {
        return md.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws java.sql.SQLException {
        return md.getDatabaseMinorVersion();
    }

    @Override
    public java.lang.String getDatabaseProductName() throws java.sql.SQLException {
        return md.getDatabaseProductName();
    }

    @Override
    public java.lang.String getDatabaseProductVersion() throws java.sql.SQLException {
        return md.getDatabaseProductVersion();
    }

    /**
     * Returns a Connection.TRANSACTION_* constant, for example
     * Connection.TRANSACTION_READ_COMMITTED (2), as md chooses.
     */
    @Override
    public int getDefaultTransactionIsolation() throws java.sql.SQLException {
        return md.getDefaultTransactionIsolation();
    }

    /**
     * Unlike most methods here it declares no SQLException, matching java.sql.DatabaseMetaData, so
     * md's number is returned with no checked failure to pass on.
     */
    @Override
    public int getDriverMajorVersion() {
        return md.getDriverMajorVersion();
    }

    @Override
    public int getDriverMinorVersion() {
        return md.getDriverMinorVersion();
    }

    /**
     * The driver name and version come from md, so they name md's driver.
     */
    @Override
    public java.lang.String getDriverName() throws java.sql.SQLException {
        return md.getDriverName();
    }

    @Override
    public java.lang.String getDriverVersion() throws java.sql.SQLException {
        return md.getDriverVersion();
    }

    /**
     * Exported keys are foreign keys in other tables that refer to this table's primary key;
     * getImportedKeys below gives the other direction. Both take exact names.
     */
    @Override
    public java.sql.ResultSet getExportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        return md.getExportedKeys(catalog, schema, table);
    }

    @Override
    public java.lang.String getExtraNameCharacters() throws java.sql.SQLException {
        return md.getExtraNameCharacters();
    }

    @Override
    public java.sql.ResultSet getFunctionColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        return md.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
    }

    @Override
    public java.sql.ResultSet getFunctions(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String functionNamePattern) throws java.sql.SQLException {
        return md.getFunctions(catalog, schemaPattern, functionNamePattern);
    }

    /**
     * JDBC uses a single space when identifier quoting is not supported; whatever string md
     * returns is passed on unchanged.
     */
    @Override
    public java.lang.String getIdentifierQuoteString() throws java.sql.SQLException {
        return md.getIdentifierQuoteString();
    }

    @Override
    public java.sql.ResultSet getImportedKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        return md.getImportedKeys(catalog, schema, table);
    }

    /**
     * unique=true asks only for unique indexes; approximate=true lets md return cached or
     * estimated statistics.
     */
    @Override
    public java.sql.ResultSet getIndexInfo(java.lang.String catalog, java.lang.String schema, java.lang.String table, boolean unique, boolean approximate) throws java.sql.SQLException {
        return md.getIndexInfo(catalog, schema, table, unique, approximate);
    }

    /**
     * These report the JDBC version md implements, for example 4 and 3 for JDBC 4.3.
     */
    @Override
    public int getJDBCMajorVersion() throws java.sql.SQLException {
        return md.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws java.sql.SQLException {
        return md.getJDBCMinorVersion();
    }

    /**
     * Under JDBC each getMax limit uses 0 to mean no limit or unknown; md's numbers pass through,
     * so 0 here keeps that meaning.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws java.sql.SQLException {
        return md.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws java.sql.SQLException {
        return md.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws java.sql.SQLException {
        return md.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws java.sql.SQLException {
        return md.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws java.sql.SQLException {
        return md.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws java.sql.SQLException {
        return md.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws java.sql.SQLException {
        return md.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws java.sql.SQLException {
        return md.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws java.sql.SQLException {
        return md.getMaxColumnsInTable();
    }

    @Override
    public int getMaxConnections() throws java.sql.SQLException {
        return md.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws java.sql.SQLException {
        return md.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws java.sql.SQLException {
        return md.getMaxIndexLength();
    }

    /**
     * Returns a long because LOB sizes can exceed the int range; 0 again means no limit or
     * unknown.
     */
    @Override
    public long getMaxLogicalLobSize() throws java.sql.SQLException {
        return md.getMaxLogicalLobSize();
    }

    @Override
    public int getMaxProcedureNameLength() throws java.sql.SQLException {
        return md.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxRowSize() throws java.sql.SQLException {
        return md.getMaxRowSize();
    }

    @Override
    public int getMaxSchemaNameLength() throws java.sql.SQLException {
        return md.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxStatementLength() throws java.sql.SQLException {
        return md.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws java.sql.SQLException {
        return md.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws java.sql.SQLException {
        return md.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws java.sql.SQLException {
        return md.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws java.sql.SQLException {
        return md.getMaxUserNameLength();
    }

    /**
     * The lists here and in getStringFunctions, getSystemFunctions and getTimeDateFunctions are
     * comma-separated function names as JDBC defines them, taken from md.
     */
    @Override
    public java.lang.String getNumericFunctions() throws java.sql.SQLException {
        return md.getNumericFunctions();
    }

    /**
     * Returns one row per key column that md finds for the exact table name given.
     */
    @Override
    public java.sql.ResultSet getPrimaryKeys(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        return md.getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public java.sql.ResultSet getProcedureColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        return md.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    }

    @Override
    public java.lang.String getProcedureTerm() throws java.sql.SQLException {
        return md.getProcedureTerm();
    }

    @Override
    public java.sql.ResultSet getProcedures(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String procedureNamePattern) throws java.sql.SQLException {
        return md.getProcedures(catalog, schemaPattern, procedureNamePattern);
    }

    @Override
    public java.sql.ResultSet getPseudoColumns(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String columnNamePattern) throws java.sql.SQLException {
        return md.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    /**
     * Returns ResultSet.HOLD_CURSORS_OVER_COMMIT (1) or ResultSet.CLOSE_CURSORS_AT_COMMIT (2),
     * whichever md reports as its default.
     */
    @Override
    public int getResultSetHoldability() throws java.sql.SQLException {
        return md.getResultSetHoldability();
    }

    /**
     * Returns md's RowIdLifetime value, which tells how long a ROWID from md stays valid.
     */
    @Override
    public java.sql.RowIdLifetime getRowIdLifetime() throws java.sql.SQLException {
        return md.getRowIdLifetime();
    }

    /**
     * Returns md's comma-separated list of its keywords that are not SQL:2003 keywords.
     */
    @Override
    public java.lang.String getSQLKeywords() throws java.sql.SQLException {
        return md.getSQLKeywords();
    }

    /**
     * Returns DatabaseMetaData.sqlStateXOpen (1) or sqlStateSQL (2), which says how to read the
     * SQLState of md's exceptions.
     */
    @Override
    public int getSQLStateType() throws java.sql.SQLException {
        return md.getSQLStateType();
    }

    @Override
    public java.lang.String getSchemaTerm() throws java.sql.SQLException {
        return md.getSchemaTerm();
    }

    /**
     * The no-argument form lists every schema md knows; the form below narrows by catalog and a
     * schema pattern.
     */
    @Override
    public java.sql.ResultSet getSchemas() throws java.sql.SQLException {
        return md.getSchemas();
    }

    @Override
    public java.sql.ResultSet getSchemas(java.lang.String catalog, java.lang.String schemaPattern) throws java.sql.SQLException {
        return md.getSchemas(catalog, schemaPattern);
    }

    /**
     * The escape returned here is the one md uses in pattern arguments; with a backslash escape,
     * "MY\_TABLE" matches only the literal name MY_TABLE.
     */
    @Override
    public java.lang.String getSearchStringEscape() throws java.sql.SQLException {
        return md.getSearchStringEscape();
    }

    @Override
    public java.lang.String getStringFunctions() throws java.sql.SQLException {
        return md.getStringFunctions();
    }

    @Override
    public java.sql.ResultSet getSuperTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
        return md.getSuperTables(catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public java.sql.ResultSet getSuperTypes(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern) throws java.sql.SQLException {
        return md.getSuperTypes(catalog, schemaPattern, typeNamePattern);
    }

    @Override
    public java.lang.String getSystemFunctions() throws java.sql.SQLException {
        return md.getSystemFunctions();
    }

    @Override
    public java.sql.ResultSet getTablePrivileges(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern) throws java.sql.SQLException {
        return md.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
    }

    /**
     * Lists the type names md accepts in the types array of getTables, such as "TABLE" or "VIEW".
     */
    @Override
    public java.sql.ResultSet getTableTypes() throws java.sql.SQLException {
        return md.getTableTypes();
    }

    /**
     * types == null asks for tables of every type, otherwise only rows whose TABLE_TYPE is in the
     * array; a null catalog or schemaPattern is not used to narrow the search.
     */
    @Override
    public java.sql.ResultSet getTables(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String tableNamePattern, java.lang.String[] types) throws java.sql.SQLException {
        return md.getTables(catalog, schemaPattern, tableNamePattern, types);
    }

    @Override
    public java.lang.String getTimeDateFunctions() throws java.sql.SQLException {
        return md.getTimeDateFunctions();
    }

    /**
     * One row per data type md supports, with its java.sql.Types code in DATA_TYPE.
     */
    @Override
    public java.sql.ResultSet getTypeInfo() throws java.sql.SQLException {
        return md.getTypeInfo();
    }

    /**
     * types holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT; null asks md for
     * user-defined types of every kind.
     */
    @Override
    public java.sql.ResultSet getUDTs(java.lang.String catalog, java.lang.String schemaPattern, java.lang.String typeNamePattern, int[] types) throws java.sql.SQLException {
        return md.getUDTs(catalog, schemaPattern, typeNamePattern, types);
    }

    /**
     * Returns md's URL, which JDBC allows to be null when it cannot be formed.
     */
    @Override
    public java.lang.String getURL() throws java.sql.SQLException {
        return md.getURL();
    }

    @Override
    public java.lang.String getUserName() throws java.sql.SQLException {
        return md.getUserName();
    }

    /**
     * Lists columns that md updates on its own whenever any value in a row changes, for the exact
     * table named.
     */
    @Override
    public java.sql.ResultSet getVersionColumns(java.lang.String catalog, java.lang.String schema, java.lang.String table) throws java.sql.SQLException {
        return md.getVersionColumns(catalog, schema, table);
    }

    @Override
    public boolean insertsAreDetected(int type) throws java.sql.SQLException {
        return md.insertsAreDetected(type);
    }

    @Override
    public boolean isCatalogAtStart() throws java.sql.SQLException {
        return md.isCatalogAtStart();
    }

    /**
     * Reports whether md's database is in read-only mode; it is separate from a connection's
     * setReadOnly flag.
     */
    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return md.isReadOnly();
    }

    /**
     * Asks md, so the answer concerns md's class and what it wraps, not this object's own class.
     */
    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        return md.isWrapperFor(iface);
    }

    @Override
    public boolean locatorsUpdateCopy() throws java.sql.SQLException {
        return md.locatorsUpdateCopy();
    }

    /**
     * true means md treats NULL concatenated with a non-null value as NULL.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws java.sql.SQLException {
        return md.nullPlusNonNullIsNull();
    }

    /**
     * This and the next three nulls-sorted flags come from md one by one; nothing here checks them
     * against each other.
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws java.sql.SQLException {
        return md.nullsAreSortedAtEnd();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws java.sql.SQLException {
        return md.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedHigh() throws java.sql.SQLException {
        return md.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws java.sql.SQLException {
        return md.nullsAreSortedLow();
    }

    /**
     * The others methods ask whether changes made by other transactions show in an open ResultSet
     * of the given type; the own methods below ask the same for that ResultSet's own changes.
     */
    @Override
    public boolean othersDeletesAreVisible(int type) throws java.sql.SQLException {
        return md.othersDeletesAreVisible(type);
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws java.sql.SQLException {
        return md.othersInsertsAreVisible(type);
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws java.sql.SQLException {
        return md.othersUpdatesAreVisible(type);
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws java.sql.SQLException {
        return md.ownDeletesAreVisible(type);
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws java.sql.SQLException {
        return md.ownInsertsAreVisible(type);
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws java.sql.SQLException {
        return md.ownUpdatesAreVisible(type);
    }

    /**
     * These six flags tell how md stores unquoted and quoted identifiers; an upper-case answer
     * means a name written as account is kept as ACCOUNT.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws java.sql.SQLException {
        return md.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws java.sql.SQLException {
        return md.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws java.sql.SQLException {
        return md.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        return md.storesMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws java.sql.SQLException {
        return md.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws java.sql.SQLException {
        return md.storesUpperCaseQuotedIdentifiers();
    }

    /**
     * The SQL-level and grammar flags describe the SQL that md reports as supported.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws java.sql.SQLException {
        return md.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws java.sql.SQLException {
        return md.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws java.sql.SQLException {
        return md.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws java.sql.SQLException {
        return md.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws java.sql.SQLException {
        return md.supportsAlterTableWithDropColumn();
    }

    @Override
    public boolean supportsBatchUpdates() throws java.sql.SQLException {
        return md.supportsBatchUpdates();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws java.sql.SQLException {
        return md.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws java.sql.SQLException {
        return md.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws java.sql.SQLException {
        return md.supportsCatalogsInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws java.sql.SQLException {
        return md.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws java.sql.SQLException {
        return md.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsColumnAliasing() throws java.sql.SQLException {
        return md.supportsColumnAliasing();
    }

    /**
     * The no-argument form says whether CONVERT exists at all; the form below asks about one pair
     * of java.sql.Types codes, for example Types.INTEGER (4) to Types.VARCHAR (12).
     */
    @Override
    public boolean supportsConvert() throws java.sql.SQLException {
        return md.supportsConvert();
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws java.sql.SQLException {
        return md.supportsConvert(fromType, toType);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws java.sql.SQLException {
        return md.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws java.sql.SQLException {
        return md.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws java.sql.SQLException {
        return md.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws java.sql.SQLException {
        return md.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws java.sql.SQLException {
        return md.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws java.sql.SQLException {
        return md.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws java.sql.SQLException {
        return md.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsFullOuterJoins() throws java.sql.SQLException {
        return md.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws java.sql.SQLException {
        return md.supportsGetGeneratedKeys();
    }

    @Override
    public boolean supportsGroupBy() throws java.sql.SQLException {
        return md.supportsGroupBy();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws java.sql.SQLException {
        return md.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws java.sql.SQLException {
        return md.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws java.sql.SQLException {
        return md.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws java.sql.SQLException {
        return md.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws java.sql.SQLException {
        return md.supportsLimitedOuterJoins();
    }

    /**
     * JDBC expects compliant drivers to support the minimum grammar; the answer here still comes
     * from md, not a fixed true.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws java.sql.SQLException {
        return md.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws java.sql.SQLException {
        return md.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws java.sql.SQLException {
        return md.supportsMixedCaseQuotedIdentifiers();
    }

    /**
     * true means md can keep several ResultSets from one CallableStatement open at once.
     */
    @Override
    public boolean supportsMultipleOpenResults() throws java.sql.SQLException {
        return md.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsMultipleResultSets() throws java.sql.SQLException {
        return md.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws java.sql.SQLException {
        return md.supportsMultipleTransactions();
    }

    @Override
    public boolean supportsNamedParameters() throws java.sql.SQLException {
        return md.supportsNamedParameters();
    }

    @Override
    public boolean supportsNonNullableColumns() throws java.sql.SQLException {
        return md.supportsNonNullableColumns();
    }

    /**
     * These four flags say whether cursors and statements stay open after commit or rollback in
     * md; they relate to the holdability that getResultSetHoldability reports.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws java.sql.SQLException {
        return md.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws java.sql.SQLException {
        return md.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws java.sql.SQLException {
        return md.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws java.sql.SQLException {
        return md.supportsOpenStatementsAcrossRollback();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws java.sql.SQLException {
        return md.supportsOrderByUnrelated();
    }

    @Override
    public boolean supportsOuterJoins() throws java.sql.SQLException {
        return md.supportsOuterJoins();
    }

    @Override
    public boolean supportsPositionedDelete() throws java.sql.SQLException {
        return md.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws java.sql.SQLException {
        return md.supportsPositionedUpdate();
    }

    @Override
    public boolean supportsRefCursors() throws java.sql.SQLException {
        return md.supportsRefCursors();
    }

    /**
     * type and concurrency are ResultSet constants, for example TYPE_FORWARD_ONLY (1003) with
     * CONCUR_READ_ONLY (1007); md decides whether that pair works.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws java.sql.SQLException {
        return md.supportsResultSetConcurrency(type, concurrency);
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws java.sql.SQLException {
        return md.supportsResultSetHoldability(holdability);
    }

    @Override
    public boolean supportsResultSetType(int type) throws java.sql.SQLException {
        return md.supportsResultSetType(type);
    }

    /**
     * Savepoint support as md reports it; BaseConnection's setSavepoint hands out the engine's own
     * savepoints.
     */
    @Override
    public boolean supportsSavepoints() throws java.sql.SQLException {
        return md.supportsSavepoints();
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws java.sql.SQLException {
        return md.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws java.sql.SQLException {
        return md.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws java.sql.SQLException {
        return md.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws java.sql.SQLException {
        return md.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws java.sql.SQLException {
        return md.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSelectForUpdate() throws java.sql.SQLException {
        return md.supportsSelectForUpdate();
    }

    /**
     * Reports md's sharding support; BaseConnection's sharding methods also forward to the engine.
     */
    @Override
    public boolean supportsSharding() throws java.sql.SQLException {
        return md.supportsSharding();
    }

    @Override
    public boolean supportsStatementPooling() throws java.sql.SQLException {
        return md.supportsStatementPooling();
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws java.sql.SQLException {
        return md.supportsStoredFunctionsUsingCallSyntax();
    }

    @Override
    public boolean supportsStoredProcedures() throws java.sql.SQLException {
        return md.supportsStoredProcedures();
    }

    /**
     * The four subquery flags cover comparisons, EXISTS, IN and quantified comparisons such as
     * ANY, each as md reports it.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws java.sql.SQLException {
        return md.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws java.sql.SQLException {
        return md.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws java.sql.SQLException {
        return md.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws java.sql.SQLException {
        return md.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsTableCorrelationNames() throws java.sql.SQLException {
        return md.supportsTableCorrelationNames();
    }

    /**
     * level is a Connection.TRANSACTION_* value, for example TRANSACTION_SERIALIZABLE (8); md says
     * whether it supports that level.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws java.sql.SQLException {
        return md.supportsTransactionIsolationLevel(level);
    }

    @Override
    public boolean supportsTransactions() throws java.sql.SQLException {
        return md.supportsTransactions();
    }

    @Override
    public boolean supportsUnion() throws java.sql.SQLException {
        return md.supportsUnion();
    }

    @Override
    public boolean supportsUnionAll() throws java.sql.SQLException {
        return md.supportsUnionAll();
    }

    /**
     * Unwraps through md; a class that md neither is nor wraps makes md throw SQLException, which
     * passes through.
     */
    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        return md.unwrap(iface);
    }

    /**
     * type is as in deletesAreDetected; true means ResultSet.rowUpdated can detect a visible
     * update in a ResultSet of that type.
     */
    @Override
    public boolean updatesAreDetected(int type) throws java.sql.SQLException {
        return md.updatesAreDetected(type);
    }

    /**
     * true means md's database keeps one local file per table; usesLocalFiles below asks whether
     * it keeps tables in local files at all.
     */
    @Override
    public boolean usesLocalFilePerTable() throws java.sql.SQLException {
        return md.usesLocalFilePerTable();
    }

    @Override
    public boolean usesLocalFiles() throws java.sql.SQLException {
        return md.usesLocalFiles();
    }

}

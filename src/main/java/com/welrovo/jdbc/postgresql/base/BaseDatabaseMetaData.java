/*
 * Answers DatabaseMetaData questions with fixed values for a dialect with lowercase unquoted
 * identifiers, double-quote quoting, four isolation levels and read-only result sets that are not
 * scroll-sensitive, and takes connection-dependent answers such as URL, user, read-only state,
 * driver name and version, and catalog support from the owning BaseConnection. Subclasses get
 * three helpers for the catalog methods: query runs parameterized SQL through the connection,
 * empty builds a column-only result, and pattern turns a null name pattern into a match-all. The
 * name-length limits are protected fields a subclass can change from their default of 63. Several
 * answers agree with BaseConnection's behavior, namely quoting, isolation names and the lowering
 * of scroll-sensitive result sets.
 */
package com.welrovo.jdbc.postgresql.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Database metadata: the answers that follow from the SQL dialect the drivers speak are here; the
 * catalog queries are left to the protocol layer.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData
{
  /**
   * The connection every delegated answer reads; final, so one metadata object serves one
   * connection.
   */
  public final BaseConnection implConnection;
  /**
   * All name limits start at 63 and are returned unchanged by the matching getMax...Length
   * methods.
   */
  protected int maxCursorNameLength = 63;
  protected int maxColumnNameLength = 63;
  protected int maxSchemaNameLength = 63;
  protected int maxProcedureNameLength = 63;
  protected int maxTableNameLength = 63;
  protected int maxUserNameLength = 63;
  protected int maxCatalogNameLength = 63;

  protected BaseDatabaseMetaData(BaseConnection connection) throws SQLException
  {
    this.implConnection = connection;
  }

  /** Runs a catalog query with the given parameter values; closing the result closes its statement. */
  protected ResultSet query(String sql, Object... values) throws SQLException
  {
    // Goes through the connection's prepareStatement, so the statement is registered there and
    // checkOpen applies.
    PreparedStatement ps = implConnection.prepareStatement(sql);
    // Values bind in order to 1-based parameters through setObject: query(sql, "public", "%")
    // fills parameter 1 with "public" and parameter 2 with "%".
    for (int i = 0; i < values.length; i++)
    {
      ps.setObject(i + 1, values[i]);
    }
    ResultSet rs = ps.executeQuery();
    // Requested after executeQuery, so the statement closes once the caller closes the returned
    // result.
    ps.closeOnCompletion();
    return rs;
  }

  /** An empty result with the given column names, for metadata the server has none of. */
  protected ResultSet empty(String... names)
  {
    // Each column is typed VARCHAR with server type name "text", and the row list passed in is
    // empty, so the result has no rows.
    BaseColumn[] cols = new BaseColumn[names.length];
    for (int i = 0; i < names.length; i++)
    {
      cols[i] = new BaseColumn(names[i], Types.VARCHAR, "text");
    }
    return new BaseResultSet(null, cols, new ArrayList<>(), implConnection.exceptions);
  }

  /** A name pattern as the catalog queries take it: null matches every name. */
  protected static String pattern(String p)
  {
    // null becomes "%", which matches every name in a LIKE pattern; any other value, including "",
    // passes through unchanged.
    return p == null ? "%" : p;
  }

  @Override public boolean allProceduresAreCallable() { return true; }
  @Override public boolean allTablesAreSelectable() { return true; }
  @Override public String getURL() { return implConnection.getURL(); }
  @Override public String getUserName() { return implConnection.getUserName(); }
  @Override public boolean isReadOnly() throws SQLException { return implConnection.isReadOnly(); }
  /**
   * Of the four null-ordering questions only nullsAreSortedHigh answers true.
   */
  @Override public boolean nullsAreSortedHigh() { return true; }
  @Override public boolean nullsAreSortedLow() { return false; }
  @Override public boolean nullsAreSortedAtStart() { return false; }
  @Override public boolean nullsAreSortedAtEnd() { return false; }
  @Override public String getDriverName() { return implConnection.getDriver().getDriverFullName(); }
  /**
   * Built from the two number methods, so major 3 and minor 1 give "3.1".
   */
  @Override public String getDriverVersion() { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
  @Override public int getDriverMajorVersion() { return implConnection.getDriver().getMajorVersion(); }
  @Override public int getDriverMinorVersion() { return implConnection.getDriver().getMinorVersion(); }
  @Override public boolean usesLocalFiles() { return false; }
  @Override public boolean usesLocalFilePerTable() { return false; }
  /**
   * Unquoted identifiers are stored lowercase, while quoted ones are case-sensitive and kept as
   * written, which is what BaseConnection.quoteIdentifier relies on for savepoint and schema
   * names.
   */
  @Override public boolean supportsMixedCaseIdentifiers() { return false; }
  @Override public boolean storesUpperCaseIdentifiers() { return false; }
  @Override public boolean storesLowerCaseIdentifiers() { return true; }
  @Override public boolean storesMixedCaseIdentifiers() { return false; }
  @Override public boolean supportsMixedCaseQuotedIdentifiers() { return true; }
  @Override public boolean storesUpperCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesLowerCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesMixedCaseQuotedIdentifiers() { return false; }
  /**
   * Matches the double quote used by BaseConnection.quoteIdentifier.
   */
  @Override public String getIdentifierQuoteString() { return "\""; }
  /**
   * Backslash escapes % and _ in the name patterns given to the catalog methods.
   */
  @Override public String getSearchStringEscape() { return "\\"; }
  @Override public String getExtraNameCharacters() { return ""; }
  @Override public boolean supportsAlterTableWithAddColumn() { return true; }
  @Override public boolean supportsAlterTableWithDropColumn() { return true; }
  @Override public boolean supportsColumnAliasing() { return true; }
  @Override public boolean nullPlusNonNullIsNull() { return true; }
  /**
   * Both convert questions answer false for every pair of types.
   */
  @Override public boolean supportsConvert() { return false; }
  @Override public boolean supportsConvert(int fromType, int toType) { return false; }
  @Override public boolean supportsTableCorrelationNames() { return true; }
  @Override public boolean supportsDifferentTableCorrelationNames() { return false; }
  @Override public boolean supportsExpressionsInOrderBy() { return true; }
  @Override public boolean supportsOrderByUnrelated() { return true; }
  @Override public boolean supportsGroupBy() { return true; }
  @Override public boolean supportsGroupByUnrelated() { return true; }
  @Override public boolean supportsGroupByBeyondSelect() { return true; }
  @Override public boolean supportsLikeEscapeClause() { return true; }
  @Override public boolean supportsMultipleResultSets() { return true; }
  @Override public boolean supportsMultipleTransactions() { return true; }
  @Override public boolean supportsNonNullableColumns() { return true; }
  @Override public boolean supportsMinimumSQLGrammar() { return true; }
  @Override public boolean supportsCoreSQLGrammar() { return false; }
  @Override public boolean supportsExtendedSQLGrammar() { return false; }
  @Override public boolean supportsANSI92EntryLevelSQL() { return true; }
  @Override public boolean supportsANSI92IntermediateSQL() { return false; }
  @Override public boolean supportsANSI92FullSQL() { return false; }
  @Override public boolean supportsIntegrityEnhancementFacility() { return true; }
  @Override public boolean supportsOuterJoins() { return true; }
  @Override public boolean supportsFullOuterJoins() { return true; }
  @Override public boolean supportsLimitedOuterJoins() { return true; }
  /**
   * Names shown to users: schemas, functions for procedures, and databases for catalogs.
   */
  @Override public String getSchemaTerm() { return "schema"; }
  @Override public String getProcedureTerm() { return "function"; }
  @Override public String getCatalogTerm() { return "database"; }
  @Override public boolean isCatalogAtStart() { return true; }
  @Override public String getCatalogSeparator() { return "."; }
  @Override public boolean supportsSchemasInDataManipulation() { return true; }
  @Override public boolean supportsSchemasInProcedureCalls() { return true; }
  @Override public boolean supportsSchemasInTableDefinitions() { return true; }
  @Override public boolean supportsSchemasInIndexDefinitions() { return true; }
  @Override public boolean supportsSchemasInPrivilegeDefinitions() { return true; }
  /**
   * All five catalog-placement answers follow BaseConnection.supportsCatalogs, which is false
   * unless a subclass overrides it.
   */
  @Override public boolean supportsCatalogsInDataManipulation() { return implConnection.supportsCatalogs(); }
  @Override public boolean supportsCatalogsInProcedureCalls() { return implConnection.supportsCatalogs(); }
  @Override public boolean supportsCatalogsInTableDefinitions() { return implConnection.supportsCatalogs(); }
  @Override public boolean supportsCatalogsInIndexDefinitions() { return implConnection.supportsCatalogs(); }
  @Override public boolean supportsCatalogsInPrivilegeDefinitions() { return implConnection.supportsCatalogs(); }
  @Override public boolean supportsPositionedDelete() { return false; }
  @Override public boolean supportsPositionedUpdate() { return false; }
  @Override public boolean supportsSelectForUpdate() { return true; }
  @Override public boolean supportsStoredProcedures() { return true; }
  @Override public boolean supportsSubqueriesInComparisons() { return true; }
  @Override public boolean supportsSubqueriesInExists() { return true; }
  @Override public boolean supportsSubqueriesInIns() { return true; }
  @Override public boolean supportsSubqueriesInQuantifieds() { return true; }
  @Override public boolean supportsCorrelatedSubqueries() { return true; }
  @Override public boolean supportsUnion() { return true; }
  @Override public boolean supportsUnionAll() { return true; }
  /**
   * Cursors are reported as closing on commit and rollback, while statements stay usable.
   */
  @Override public boolean supportsOpenCursorsAcrossCommit() { return false; }
  @Override public boolean supportsOpenCursorsAcrossRollback() { return false; }
  @Override public boolean supportsOpenStatementsAcrossCommit() { return true; }
  @Override public boolean supportsOpenStatementsAcrossRollback() { return true; }
  /**
   * A zero limit here means no limit or an unknown one, as DatabaseMetaData defines it.
   */
  @Override public int getMaxBinaryLiteralLength() { return 0; }
  @Override public int getMaxCharLiteralLength() { return 0; }
  @Override public int getMaxColumnNameLength() { return maxColumnNameLength; }
  @Override public int getMaxColumnsInGroupBy() { return 0; }
  @Override public int getMaxColumnsInIndex() { return 32; }
  @Override public int getMaxColumnsInOrderBy() { return 0; }
  @Override public int getMaxColumnsInSelect() { return 0; }
  @Override public int getMaxColumnsInTable() { return 1600; }
  @Override public int getMaxConnections() { return 0; }
  @Override public int getMaxCursorNameLength() { return maxCursorNameLength; }
  @Override public int getMaxIndexLength() { return 0; }
  @Override public int getMaxSchemaNameLength() { return maxSchemaNameLength; }
  @Override public int getMaxProcedureNameLength() { return maxProcedureNameLength; }
  @Override public int getMaxCatalogNameLength() { return maxCatalogNameLength; }
  /**
   * 2^30 bytes, not counting large object data since doesMaxRowSizeIncludeBlobs is false.
   */
  @Override public int getMaxRowSize() { return 1073741824; }
  @Override public boolean doesMaxRowSizeIncludeBlobs() { return false; }
  @Override public int getMaxStatementLength() { return 0; }
  @Override public int getMaxStatements() { return 0; }
  @Override public int getMaxTableNameLength() { return maxTableNameLength; }
  @Override public int getMaxTablesInSelect() { return 0; }
  @Override public int getMaxUserNameLength() { return maxUserNameLength; }
  /**
   * The same level a new BaseConnection records in its isolation field.
   */
  @Override public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_READ_COMMITTED; }
  @Override public boolean supportsTransactions() { return true; }
  @Override public boolean supportsTransactionIsolationLevel(int level)
  {
    // Exactly the four levels setTransactionIsolation can turn into SQL; TRANSACTION_NONE answers
    // false.
    return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
        || level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
  }
  @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() { return true; }
  @Override public boolean supportsDataManipulationTransactionsOnly() { return false; }
  @Override public boolean dataDefinitionCausesTransactionCommit() { return false; }
  @Override public boolean dataDefinitionIgnoredInTransactions() { return false; }
  /**
   * Only TYPE_SCROLL_SENSITIVE is rejected, matching BaseConnection.newStatement, which lowers it
   * to TYPE_SCROLL_INSENSITIVE.
   */
  @Override public boolean supportsResultSetType(int type) { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }
  @Override public boolean supportsResultSetConcurrency(int type, int concurrency)
  {
    // Read-only is the only accepted concurrency, and only with a supported type; any other
    // concurrency draws warning 01S02 from BaseConnection.
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }
  /**
   * No change of any kind is reported as visible or detected in an open result, for every result
   * set type.
   */
  @Override public boolean ownUpdatesAreVisible(int type) { return false; }
  @Override public boolean ownDeletesAreVisible(int type) { return false; }
  @Override public boolean ownInsertsAreVisible(int type) { return false; }
  @Override public boolean othersUpdatesAreVisible(int type) { return false; }
  @Override public boolean othersDeletesAreVisible(int type) { return false; }
  @Override public boolean othersInsertsAreVisible(int type) { return false; }
  @Override public boolean updatesAreDetected(int type) { return false; }
  @Override public boolean deletesAreDetected(int type) { return false; }
  @Override public boolean insertsAreDetected(int type) { return false; }
  @Override public boolean supportsBatchUpdates() { return true; }
  /**
   * Returns jdbcConnection, not implConnection, so callers get the wrapper users see when one is
   * in front.
   */
  @Override public Connection getConnection() { return implConnection.jdbcConnection; }
  @Override public boolean supportsSavepoints() { return true; }
  @Override public boolean supportsNamedParameters() { return false; }
  /**
   * Earlier results cannot stay open while getMoreResults moves on, even though a statement may
   * produce several results in turn.
   */
  @Override public boolean supportsMultipleOpenResults() { return false; }
  /**
   * Matches prepareStatement's RETURN_GENERATED_KEYS and column-name forms, which set a
   * generated-key list on the statement.
   */
  @Override public boolean supportsGetGeneratedKeys() { return true; }
  /**
   * Holdability answers accept only HOLD_CURSORS_OVER_COMMIT, the connection's initial
   * holdability.
   */
  @Override public boolean supportsResultSetHoldability(int h) { return h == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  @Override public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  @Override public int getJDBCMajorVersion() { return 4; }
  @Override public int getJDBCMinorVersion() { return 2; }
  /**
   * SQLSTATE values follow the SQL standard style, as in the 08003, 25000 and HY024 states
   * BaseConnection raises.
   */
  @Override public int getSQLStateType() { return sqlStateSQL; }
  @Override public boolean locatorsUpdateCopy() { return false; }
  @Override public boolean supportsStatementPooling() { return false; }
  @Override public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
  /**
   * Call syntax is not advertised; BaseConnection.prepareCall always throws.
   */
  @Override public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
  @Override public boolean autoCommitFailureClosesAllResultSets() { return false; }
  @Override public boolean generatedKeyAlwaysReturned() { return true; }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Unwraps only to types this object already is; others fail with HY000 through the
    // connection's exception factory.
    if (iface.isInstance(this)) return iface.cast(this);
    throw implConnection.exceptions.newExceptionFromMessage("Not a wrapper for " + iface.getName(), "HY000", 0, null);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}

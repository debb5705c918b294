/*
 * Stands in for a physical DatabaseMetaData on behalf of a connection wrapper: calls go to the
 * delegate in metaData, result sets it returns are registered with connectionWrapper and handed
 * out as BaseResultSetWrapper, and getConnection answers the wrapper instead of the physical
 * connection. Both fields are set by a constructor or by initialize or init, which must come
 * before any call; release drops only the delegate. Most methods spot a dropped delegate by
 * catching the NullPointerException it causes and throw a new SQLException with state 08003
 * instead. Other SQLExceptions are passed to connectionWrapper.processSQLException and then
 * rethrown unchanged.
 */
package com.welrovo.jdbcx.mongodb.base;

import java.sql.*;

/**
 * Database metadata of a logical connection. Calls go to the physical metadata, result sets are
 * wrapped for the connection wrapper, and getConnection answers the connection wrapper.
 */
public class AbstractWrapper implements DatabaseMetaData {

    private static String footprint = "$Revision$";

    /**
     * Null before initialize and after release; the forwarding methods rely on that null to detect
     * a closed connection.
     */
    protected DatabaseMetaData metaData;
    /**
     * Left in place by release, so error reporting still has it after the delegate is gone.
     */
    protected BaseConnectionWrapper connectionWrapper;

    /**
     * Leaves both fields null: until initialize or init runs, the forwarding methods report the
     * connection as closed.
     */
    public AbstractWrapper() {
    }

    public AbstractWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        initialize(metaData, connectionWrapper);
    }

    /**
     * Calling it again replaces both references; it is also how a released instance gets a
     * delegate back.
     */
    public void initialize(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        this.metaData = metaData;
        this.connectionWrapper = connectionWrapper;
    }

    /**
     * Same effect as initialize, so a change belongs in initialize and reaches both entry points.
     */
    public void init(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
        initialize(metaData, connectionWrapper);
    }

    /** Drops the delegate; later calls fail as on a closed connection. */
    protected void release() {
        // Only the delegate is dropped; connectionWrapper stays.
        metaData = null;
    }

    protected SQLException closedException() {
        // A new exception each time, with no cause, so the NullPointerException that led here is
        // not attached.
        return new SQLException("The connection has been closed.", "08003");
    }

    protected ResultSet wrapResultSet(ResultSet resultSet) {
        // A null result passes through without being registered or wrapped.
        if (resultSet == null) {
            return null;
        }
        // The raw result set is registered before wrapping, so the connection wrapper tracks the
        // physical object, not the BaseResultSetWrapper the caller gets.
        connectionWrapper.addResultSet(resultSet);
        return new BaseResultSetWrapper(resultSet, connectionWrapper);
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Checked by hand because returning connectionWrapper never touches metaData, so no
        // NullPointerException would reveal the release.
        if (metaData == null) {
            throw closedException();
        }
        return connectionWrapper;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // After release only the wrapper's own types count; the delegate is asked only while
        // present.
        return iface.isInstance(this) || (metaData != null && metaData.isWrapperFor(iface));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Own types win, so asking for DatabaseMetaData returns this wrapper, not the physical
        // metadata.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // After release any other interface fails as closed.
        if (metaData == null) {
            throw closedException();
        }
        return metaData.unwrap(iface);
    }

    /**
     * The boolean comes straight from the delegate. Any NullPointerException inside the call, from
     * the released delegate or raised within it, lands in the first catch and becomes 08003, and
     * that error never reaches processSQLException.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        try {
            return metaData.allProceduresAreCallable();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            // The delegate's exception is shown to the connection wrapper first, then rethrown as
            // the same object, so callers keep its SQLState and message.
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Answered by the delegate alone; a released wrapper throws a new 08003 SQLException rather
     * than the NullPointerException.
     */
    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        try {
            return metaData.allTablesAreSelectable();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Forwarded unchanged; no auto-commit logic is added here, so the answer describes the
     * physical driver.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            return metaData.autoCommitFailureClosesAllResultSets();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer is returned as is; a failure reaches processSQLException before
     * it propagates.
     */
    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            return metaData.dataDefinitionCausesTransactionCommit();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Same forward-and-translate shape: a null delegate gives 08003, a delegate SQLException is
     * reported and rethrown.
     */
    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            return metaData.dataDefinitionIgnoredInTransactions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type reaches the delegate without a range check, so an unknown result set type is the
     * delegate's to reject.
     */
    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        try {
            return metaData.deletesAreDetected(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Nothing is cached, so each call asks the physical metadata again.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            return metaData.doesMaxRowSizeIncludeBlobs();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Only NullPointerException and SQLException are caught, so any other runtime exception from
     * the delegate passes through untranslated and unreported.
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            return metaData.generatedKeyAlwaysReturned();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The four patterns go through untouched, nulls included; a non-null result is registered with
     * connectionWrapper and returned wrapped.
     */
    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * scope and nullable are forwarded as given; the caller holds the wrapper, never the physical
     * result set.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        try {
            return wrapResultSet(metaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The separator is whatever the delegate returns; nothing is substituted for an empty or null
     * value.
     */
    @Override
    public String getCatalogSeparator() throws SQLException {
        try {
            return metaData.getCatalogSeparator();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not cached, so a release after one successful call makes the next call fail.
     */
    @Override
    public String getCatalogTerm() throws SQLException {
        try {
            return metaData.getCatalogTerm();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * With no arguments to pass, the only work beyond the delegate call is registering and
     * wrapping the rows.
     */
    @Override
    public ResultSet getCatalogs() throws SQLException {
        try {
            return wrapResultSet(metaData.getCatalogs());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Wrapped like the other result-set methods here, so client-info rows are tracked by the
     * connection wrapper too.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        try {
            return wrapResultSet(metaData.getClientInfoProperties());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * All four names pass through unchanged, and the rows come back registered and wrapped.
     */
    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A null from the delegate skips registration; a non-null result is recorded with
     * connectionWrapper before the wrapper object is created.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The six names are forwarded in their given order, parent triple first and foreign triple
     * second, matching the interface.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        try {
            return wrapResultSet(metaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The int is returned as the delegate reports it; no version is translated here.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        try {
            return metaData.getDatabaseMajorVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Read from the delegate on each call, like the major version; after release the 08003 error
     * comes instead.
     */
    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        try {
            return metaData.getDatabaseMinorVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Reports the physical product's name; the wrapper puts nothing of its own in its place.
     */
    @Override
    public String getDatabaseProductName() throws SQLException {
        try {
            return metaData.getDatabaseProductName();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's version string, neither parsed nor cached.
     */
    @Override
    public String getDatabaseProductVersion() throws SQLException {
        try {
            return metaData.getDatabaseProductVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The isolation constant comes from the delegate and is not checked against the Connection
     * constants.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            return metaData.getDefaultTransactionIsolation();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getDriverMajorVersion() {
        // Without the catch used elsewhere, a call after release throws the NullPointerException
        // itself, as this method declares no SQLException.
        return metaData.getDriverMajorVersion();
    }

    @Override
    public int getDriverMinorVersion() {
        // Same as the major version: nothing can be passed to processSQLException, since no
        // SQLException is declared.
        return metaData.getDriverMinorVersion();
    }

    /**
     * The physical driver's name, read through the delegate.
     */
    @Override
    public String getDriverName() throws SQLException {
        try {
            return metaData.getDriverName();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A delegated string; an SQLException goes through processSQLException before it reaches the
     * caller.
     */
    @Override
    public String getDriverVersion() throws SQLException {
        try {
            return metaData.getDriverVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The three names pass unchanged; the rows are registered and wrapped.
     */
    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrapResultSet(metaData.getExportedKeys(catalog, schema, table));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned verbatim from the delegate.
     */
    @Override
    public String getExtraNameCharacters() throws SQLException {
        try {
            return metaData.getExtraNameCharacters();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Four patterns forwarded as given; the rows go through addResultSet before the caller sees
     * them.
     */
    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Three arguments forwarded; a null result set stays null and is not added to the connection
     * wrapper.
     */
    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getFunctions(catalog, schemaPattern, functionNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Callers quoting identifiers get the physical driver's quote string, not one chosen here.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException {
        try {
            return metaData.getIdentifierQuoteString();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Same three names and the same registration and wrapping as getExportedKeys.
     */
    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrapResultSet(metaData.getImportedKeys(catalog, schema, table));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * unique and approximate pass as given, so what they select is left to the delegate.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        try {
            return wrapResultSet(metaData.getIndexInfo(catalog, schema, table, unique, approximate));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's value is returned untouched.
     */
    @Override
    public int getJDBCMajorVersion() throws SQLException {
        try {
            return metaData.getJDBCMajorVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A separate delegate call from the major version, so a release between the two makes this one
     * fail.
     */
    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            return metaData.getJDBCMinorVersion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A 0 from the delegate is passed on as 0, not replaced by a default.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            return metaData.getMaxBinaryLiteralLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Read from the delegate on each call; nothing is cached here.
     */
    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        try {
            return metaData.getMaxCatalogNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A zero or negative value from the delegate is not clamped.
     */
    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        try {
            return metaData.getMaxCharLiteralLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical limit, unchanged; the wrapper applies no name-length checks of its own.
     */
    @Override
    public int getMaxColumnNameLength() throws SQLException {
        try {
            return metaData.getMaxColumnNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A delegated count; a released wrapper reports closed instead of a number.
     */
    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            return metaData.getMaxColumnsInGroupBy();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegate value out; a NullPointerException becomes 08003.
     */
    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        try {
            return metaData.getMaxColumnsInIndex();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A delegate SQLException is reported to the connection wrapper before it propagates.
     */
    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            return metaData.getMaxColumnsInOrderBy();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's limit, returned without adjustment.
     */
    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        try {
            return metaData.getMaxColumnsInSelect();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * No fallback value on error; the exception propagates to the caller.
     */
    @Override
    public int getMaxColumnsInTable() throws SQLException {
        try {
            return metaData.getMaxColumnsInTable();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The value is the delegate's, not derived from the connection wrapper.
     */
    @Override
    public int getMaxConnections() throws SQLException {
        try {
            return metaData.getMaxConnections();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; after release the fresh 08003 SQLException replaces the NullPointerException.
     */
    @Override
    public int getMaxCursorNameLength() throws SQLException {
        try {
            return metaData.getMaxCursorNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Passed through as an int; the wrapper adds no unit conversion.
     */
    @Override
    public int getMaxIndexLength() throws SQLException {
        try {
            return metaData.getMaxIndexLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's limit, read on each call.
     */
    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        try {
            return metaData.getMaxProcedureNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Both this and doesMaxRowSizeIncludeBlobs come from the same delegate, so their answers
     * describe one driver.
     */
    @Override
    public int getMaxRowSize() throws SQLException {
        try {
            return metaData.getMaxRowSize();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A 0 from the delegate reaches the caller unchanged.
     */
    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        try {
            return metaData.getMaxSchemaNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; statements sent through the connection wrapper are not measured against it here.
     */
    @Override
    public int getMaxStatementLength() throws SQLException {
        try {
            return metaData.getMaxStatementLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's count; the wrapper does not count statements itself in this class.
     */
    @Override
    public int getMaxStatements() throws SQLException {
        try {
            return metaData.getMaxStatements();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Read from the delegate; a SQLException is first handed to processSQLException.
     */
    @Override
    public int getMaxTableNameLength() throws SQLException {
        try {
            return metaData.getMaxTableNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * A delegated limit with the usual translation of a released delegate to 08003.
     */
    @Override
    public int getMaxTablesInSelect() throws SQLException {
        try {
            return metaData.getMaxTablesInSelect();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned as the delegate reports it.
     */
    @Override
    public int getMaxUserNameLength() throws SQLException {
        try {
            return metaData.getMaxUserNameLength();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The list string comes from the delegate unchanged; nothing is added or removed.
     */
    @Override
    public String getNumericFunctions() throws SQLException {
        try {
            return metaData.getNumericFunctions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * catalog, schema and table go through as given; the key rows are registered and wrapped.
     */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try {
            return wrapResultSet(metaData.getPrimaryKeys(catalog, schema, table));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Four patterns forwarded; the rows are recorded with connectionWrapper before wrapping.
     */
    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The term string is the delegate's own.
     */
    @Override
    public String getProcedureTerm() throws SQLException {
        try {
            return metaData.getProcedureTerm();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Arguments unchanged; a null result is returned as null without registration.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Handled like getColumns: same four patterns, same registration and wrapping.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The holdability constant is read from the delegate, not looked up on connectionWrapper.
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            return metaData.getResultSetHoldability();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The enum value from the delegate is returned as is.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            return metaData.getRowIdLifetime();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's keyword list, unedited.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        try {
            return metaData.getSQLKeywords();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's SQLState convention; the 08003 state built here does not depend on it.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        try {
            return metaData.getSQLStateType();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's term, returned without change.
     */
    @Override
    public String getSchemaTerm() throws SQLException {
        try {
            return metaData.getSchemaTerm();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The no-argument form; its rows are registered and wrapped like those of the two-argument
     * form below.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        try {
            return wrapResultSet(metaData.getSchemas());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * catalog and schemaPattern pass through, nulls included.
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getSchemas(catalog, schemaPattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The patterns given to this class's result-set methods are not escaped here, so callers use
     * this string themselves.
     */
    @Override
    public String getSearchStringEscape() throws SQLException {
        try {
            return metaData.getSearchStringEscape();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated list; a closed wrapper yields 08003 rather than a list.
     */
    @Override
    public String getStringFunctions() throws SQLException {
        try {
            return metaData.getStringFunctions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Three arguments forwarded; a non-null result is registered before it is wrapped.
     */
    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Same treatment as getSuperTables, with a type name pattern in place of the table pattern.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The function list is the delegate's.
     */
    @Override
    public String getSystemFunctions() throws SQLException {
        try {
            return metaData.getSystemFunctions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Arguments unchanged; the privilege rows reach the caller only as a BaseResultSetWrapper.
     */
    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            return wrapResultSet(metaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Even this small fixed list of rows is registered and wrapped.
     */
    @Override
    public ResultSet getTableTypes() throws SQLException {
        try {
            return wrapResultSet(metaData.getTableTypes());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The types array is passed by reference, null included, and not copied; the rows are
     * registered and wrapped.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        try {
            return wrapResultSet(metaData.getTables(catalog, schemaPattern, tableNamePattern, types));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned as the delegate gives it.
     */
    @Override
    public String getTimeDateFunctions() throws SQLException {
        try {
            return metaData.getTimeDateFunctions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The type rows are registered with connectionWrapper like any other metadata result set.
     */
    @Override
    public ResultSet getTypeInfo() throws SQLException {
        try {
            return wrapResultSet(metaData.getTypeInfo());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * types is forwarded by reference, and a null array is passed on as null.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        try {
            return wrapResultSet(metaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The URL the physical metadata reports; nothing is rewritten here.
     */
    @Override
    public String getURL() throws SQLException {
        try {
            return metaData.getURL();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's user name; connectionWrapper is not consulted.
     */
    @Override
    public String getUserName() throws SQLException {
        try {
            return metaData.getUserName();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The three names pass unchanged; rows are registered and wrapped.
     */
    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try {
            return wrapResultSet(metaData.getVersionColumns(catalog, schema, table));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type is forwarded unchecked, as in deletesAreDetected and updatesAreDetected.
     */
    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        try {
            return metaData.insertsAreDetected(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean, asked on each call.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException {
        try {
            return metaData.isCatalogAtStart();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not taken from connectionWrapper; the delegate's answer is returned.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return metaData.isReadOnly();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; after release it fails as closed.
     */
    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            return metaData.locatorsUpdateCopy();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer, returned unchanged.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            return metaData.nullPlusNonNullIsNull();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each null-sorting question is a separate delegate call; none is inferred from another.
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            return metaData.nullsAreSortedAtEnd();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Answered by the delegate independently of nullsAreSortedAtEnd.
     */
    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            return metaData.nullsAreSortedAtStart();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated on its own; the wrapper does not check that the four sorting answers agree.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            return metaData.nullsAreSortedHigh();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The last of the four sorting questions, answered the same way.
     */
    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        try {
            return metaData.nullsAreSortedLow();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type reaches the delegate unchecked; its answer is returned as is.
     */
    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try {
            return metaData.othersDeletesAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Same shape as othersDeletesAreVisible, with the same unchecked type.
     */
    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try {
            return metaData.othersInsertsAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate decides for the given type; nothing is mapped here.
     */
    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try {
            return metaData.othersUpdatesAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type is passed through; a SQLException is reported before it is rethrown.
     */
    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try {
            return metaData.ownDeletesAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated with the type as given.
     */
    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try {
            return metaData.ownInsertsAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The last visibility question; same forwarding and translation.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try {
            return metaData.ownUpdatesAreVisible(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each identifier-case question is its own delegate call.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesLowerCaseIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer for quoted identifiers, separate from the unquoted one.
     */
    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesLowerCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; not derived from the lower- or upper-case answers.
     */
    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesMixedCaseIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate unchanged.
     */
    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesMixedCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean; a released wrapper gives 08003.
     */
    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            return metaData.storesUpperCaseIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Last of the stores questions, forwarded like the rest.
     */
    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.storesUpperCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each ANSI92 level is asked of the delegate separately; none is inferred from another.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            return metaData.supportsANSI92EntryLevelSQL();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not derived from the entry or intermediate answers.
     */
    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            return metaData.supportsANSI92FullSQL();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated on its own, between the other two levels.
     */
    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            return metaData.supportsANSI92IntermediateSQL();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer, returned as is.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            return metaData.supportsAlterTableWithAddColumn();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated independently of the add-column answer.
     */
    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            return metaData.supportsAlterTableWithDropColumn();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer; batching through the connection wrapper is not checked here.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        try {
            return metaData.supportsBatchUpdates();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each catalogs-in question goes to the delegate separately.
     */
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            return metaData.supportsCatalogsInDataManipulation();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; a SQLException is passed to processSQLException before rethrow.
     */
    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInIndexDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate unchanged.
     */
    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInPrivilegeDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean for procedure calls.
     */
    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            return metaData.supportsCatalogsInProcedureCalls();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Last of the catalogs-in questions, forwarded the same way.
     */
    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            return metaData.supportsCatalogsInTableDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; after release the fresh 08003 error replaces the NullPointerException.
     */
    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        try {
            return metaData.supportsColumnAliasing();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The no-argument form, asked of the delegate separately from the two-argument form below.
     */
    @Override
    public boolean supportsConvert() throws SQLException {
        try {
            return metaData.supportsConvert();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Both type codes reach the delegate without checks, in the given order.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try {
            return metaData.supportsConvert(fromType, toType);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each grammar level is a separate delegate call.
     */
    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            return metaData.supportsCoreSQLGrammar();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer, unchanged.
     */
    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            return metaData.supportsCorrelatedSubqueries();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; not reconciled with supportsDataManipulationTransactionsOnly.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            return metaData.supportsDataDefinitionAndDataManipulationTransactions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked on its own; both transaction-kind answers come from the same delegate.
     */
    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            return metaData.supportsDataManipulationTransactionsOnly();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned straight from the delegate.
     */
    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            return metaData.supportsDifferentTableCorrelationNames();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer for ORDER BY expressions.
     */
    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            return metaData.supportsExpressionsInOrderBy();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not derived from the core or minimum grammar answers.
     */
    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            return metaData.supportsExtendedSQLGrammar();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each outer-join level is asked separately; none is inferred here.
     */
    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            return metaData.supportsFullOuterJoins();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; generated-key handling elsewhere is not consulted.
     */
    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            return metaData.supportsGetGeneratedKeys();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean, asked on each call.
     */
    @Override
    public boolean supportsGroupBy() throws SQLException {
        try {
            return metaData.supportsGroupBy();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Separate from supportsGroupBy; the wrapper does not tie the two together.
     */
    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            return metaData.supportsGroupByBeyondSelect();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated like the other GROUP BY questions.
     */
    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            return metaData.supportsGroupByUnrelated();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate unchanged.
     */
    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            return metaData.supportsIntegrityEnhancementFacility();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer; a SQLException is reported before it propagates.
     */
    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            return metaData.supportsLikeEscapeClause();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked independently of full outer join support.
     */
    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            return metaData.supportsLimitedOuterJoins();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Lowest grammar level, asked of the delegate like the others.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            return metaData.supportsMinimumSQLGrammar();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Distinct from storesMixedCaseIdentifiers; each is its own delegate call.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            return metaData.supportsMixedCaseIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The quoted-identifier variant, forwarded on its own.
     */
    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            return metaData.supportsMixedCaseQuotedIdentifiers();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; the wrapper keeps no result-set count of its own for this.
     */
    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            return metaData.supportsMultipleOpenResults();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate.
     */
    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            return metaData.supportsMultipleResultSets();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer, unchanged.
     */
    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            return metaData.supportsMultipleTransactions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; after release it fails as closed.
     */
    @Override
    public boolean supportsNamedParameters() throws SQLException {
        try {
            return metaData.supportsNamedParameters();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean.
     */
    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            return metaData.supportsNonNullableColumns();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each cursor and statement across commit or rollback question is a separate delegate call.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            return metaData.supportsOpenCursorsAcrossCommit();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not derived from the commit answer.
     */
    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            return metaData.supportsOpenCursorsAcrossRollback();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Forwarded the same way as the cursor questions.
     */
    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            return metaData.supportsOpenStatementsAcrossCommit();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Last of the four commit and rollback questions.
     */
    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            return metaData.supportsOpenStatementsAcrossRollback();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer, returned as is.
     */
    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            return metaData.supportsOrderByUnrelated();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked separately from the full and limited outer join questions.
     */
    @Override
    public boolean supportsOuterJoins() throws SQLException {
        try {
            return metaData.supportsOuterJoins();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; positioned update is asked on its own below.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        try {
            return metaData.supportsPositionedDelete();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate independently of positioned delete.
     */
    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            return metaData.supportsPositionedUpdate();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type and concurrency pass through unchecked, in that order.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try {
            return metaData.supportsResultSetConcurrency(type, concurrency);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The holdability constant goes to the delegate as given.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try {
            return metaData.supportsResultSetHoldability(holdability);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type is forwarded without a range check.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        try {
            return metaData.supportsResultSetType(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer; savepoints set through connectionWrapper are not consulted.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException {
        try {
            return metaData.supportsSavepoints();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each schemas-in question goes to the delegate separately.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            return metaData.supportsSchemasInDataManipulation();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; a SQLException reaches processSQLException first.
     */
    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInIndexDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Returned from the delegate unchanged.
     */
    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInPrivilegeDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean for procedure calls.
     */
    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            return metaData.supportsSchemasInProcedureCalls();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Last of the schemas-in questions, forwarded the same way.
     */
    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            return metaData.supportsSchemasInTableDefinitions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer.
     */
    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            return metaData.supportsSelectForUpdate();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Answered by the delegate, not by the connection wrapper.
     */
    @Override
    public boolean supportsStatementPooling() throws SQLException {
        try {
            return metaData.supportsStatementPooling();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; after release the fresh 08003 error comes instead.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            return metaData.supportsStoredFunctionsUsingCallSyntax();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's boolean, asked on each call.
     */
    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        try {
            return metaData.supportsStoredProcedures();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Each subquery question is a separate delegate call.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            return metaData.supportsSubqueriesInComparisons();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Not inferred from the comparison answer.
     */
    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            return metaData.supportsSubqueriesInExists();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Forwarded like the other subquery questions.
     */
    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            return metaData.supportsSubqueriesInIns();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Last of the subquery questions, answered by the delegate.
     */
    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            return metaData.supportsSubqueriesInQuantifieds();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked separately from supportsDifferentTableCorrelationNames.
     */
    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            return metaData.supportsTableCorrelationNames();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * level is forwarded unchecked; the Connection isolation constants are not validated here.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try {
            return metaData.supportsTransactionIsolationLevel(level);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Delegated; this class keeps no transaction state of its own.
     */
    @Override
    public boolean supportsTransactions() throws SQLException {
        try {
            return metaData.supportsTransactions();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked separately from supportsUnionAll.
     */
    @Override
    public boolean supportsUnion() throws SQLException {
        try {
            return metaData.supportsUnion();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The delegate's answer, independent of supportsUnion.
     */
    @Override
    public boolean supportsUnionAll() throws SQLException {
        try {
            return metaData.supportsUnionAll();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * type is forwarded unchecked, like the other detection questions.
     */
    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        try {
            return metaData.updatesAreDetected(type);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * The physical driver's answer, unchanged.
     */
    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            return metaData.usesLocalFilePerTable();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }

    /**
     * Asked of the delegate separately from usesLocalFilePerTable.
     */
    @Override
    public boolean usesLocalFiles() throws SQLException {
        try {
            return metaData.usesLocalFiles();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            connectionWrapper.processSQLException(ex);
            throw ex;
        }
    }
}

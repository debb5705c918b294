package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.extensions.DDBulkLoad;

import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/**
 * The driver side of one connection, below the JDBC connection the application holds
 * (BaseConnection): the properties it was opened with, the exceptions and warnings its parts
 * report through, and the steps the JDBC connection takes on the server (open, commit, rollback,
 * savepoints, statements).
 */
public abstract class BaseImplConnection
{
    public BaseExceptions exceptions;
    public BaseWarnings warnings;
    public BaseConnectionProperties connectProperties;
    /** The JDBC connection the application holds. */
    public BaseConnection connection;
    /** Options the driver's own SQL is parsed with (BaseSQL.OPTION_ESCAPES ...). */
    public int parseOptions = BaseSQL.OPTION_ESCAPES;
    /** Whether the driver's own statements rewrite JDBC escapes. */
    public boolean escapeProcessing = true;
    public char escapeCharacter = '"';
    public int driverMode;
    /** Stored procedure mode (the connection runs inside a server procedure). */
    public boolean sppMode;
    public String user;
    public boolean autoCommit = true;
    /** With auto-commit, a result set commits the transaction when it is closed. */
    public boolean commitOnClose = true;
    /** Work has been done since the last commit or rollback. */
    public boolean transactionPending;

    /**
     * Defaults until set: cursors held over commit and read committed. The setters below store any
     * value unchecked.
     */
    private int defaultHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    private int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;

    /** Declares the connection properties the connection reads. */
    protected void addDriverPropertyInfos(BaseDriverPropertyInfos propertiesInfoFactory)
    {
    }

    public abstract void open() throws SQLException;

    public abstract void close() throws SQLException;

    /** Brings the connection back to the state it was opened in (a pooled connection reused). */
    public abstract void reset() throws SQLException;

    public abstract MetaDataOptions getImplDatabaseMetaData() throws SQLException;

    public abstract BaseEscapeTranslator createEscapeTranslator() throws SQLException;

    public abstract Socket getSocket();

    protected abstract void markNotReady() throws SQLException;

    protected abstract void commitAndMarkReady() throws SQLException;

    protected abstract void commitInternal() throws SQLException;

    protected abstract void rollbackInternal() throws SQLException;

    protected abstract BaseImplStatement createImplStatement(int fetchDirection, int resultSetType) throws SQLException;

    protected abstract BaseImplStatement createHoldableImplStatement(int fetchDirection, int resultSetType, int resultSetHoldability) throws SQLException;

    protected abstract int getTransactionIsolation() throws SQLException;

    protected abstract void setTransactionIsolation(int level) throws SQLException;

    protected abstract boolean supportsResultSetHoldability(int holdability) throws SQLException;

    protected abstract void setSavepointInternal(String name) throws SQLException;

    protected abstract void releaseSavepointInternal(String name) throws SQLException;

    protected abstract void rollbackToSavepointInternal(String name) throws SQLException;

    public abstract String getCatalog() throws SQLException;

    protected abstract String getValidationQuery();

    /** Releases a savepoint where the server can; the default does so always. */
    protected void releaseSavepointIfSupported(String name) throws SQLException
    {
        // By default the release is passed on to the server unconditionally.
        releaseSavepointInternal(name);
    }

    /** Commits now (auto-commit after a statement or a closed result set). */
    public void commitNow() throws SQLException
    {
        // The pending flag is cleared only after the commit returns. If it throws, the transaction
        // stays marked pending.
        commitInternal();
        transactionPending = false;
    }

    /**
     * The answers below are defaults for a driver's subclass to override.
     */
    public boolean usesQueryOptions()
    {
        return false;
    }

    public boolean usesNativeCatalogs()
    {
        return true;
    }

    public int getCatalogOptionsLevel()
    {
        return 0;
    }

    public boolean supportsStatementPooling()
    {
        return false;
    }

    public boolean supportsGetSchema()
    {
        return true;
    }

    protected boolean isAutoIncrementColumn(String table, String column) throws SQLException
    {
        return false;
    }

    protected String setClientApplicationName(String name) throws SQLException
    {
        // Each client setter returns the value that took effect. The default keeps it unchanged
        // and does nothing else.
        return name;
    }

    protected String setClientWorkstation(String workstation) throws SQLException
    {
        return workstation;
    }

    protected String setClientUser(String name) throws SQLException
    {
        return name;
    }

    protected String setClientAccounting(String accounting) throws SQLException
    {
        return accounting;
    }

    protected boolean supportsReauthentication()
    {
        return false;
    }

    protected String getCurrentUser() throws SQLException
    {
        // The user field as it stands.
        return user;
    }

    protected void setCurrentUser(String userName, Properties reauthProperties) throws SQLException
    {
        // Reauthentication is off by default (supportsReauthentication is false), so switching
        // user fails.
        throw new SQLFeatureNotSupportedException("setCurrentUser");
    }

    protected void resetUser() throws SQLException
    {
    }

    /** The data object that holds values of the given type (the driver's subclass knows its types). */
    public BaseTypeData createData(int methodID, BaseColumnDescriptor descriptor)
    {
        // The default knows no types and returns null.
        return null;
    }

    public DDBulkLoad createBulkLoadObject() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("createBulkLoadObject");
    }

    public int[] getClientCapabilities() throws SQLException
    {
        // No capabilities by default: an empty array, never null.
        return new int[0];
    }

    /** An empty value of a catalog result column, of the given kind. */
    public DB2Value newString()
    {
        // Type fixed and no content yet.
        return new DB2Value(java.sql.Types.VARCHAR, null);
    }

    public DB2Value newInteger()
    {
        return new DB2Value(java.sql.Types.INTEGER, null);
    }

    public DB2Value newValue()
    {
        return new DB2Value();
    }

    public int getDefaultHoldability()
    {
        return defaultHoldability;
    }

    public void setDefaultHoldability(int holdability)
    {
        defaultHoldability = holdability;
    }

    public int getDefaultIsolation()
    {
        return defaultIsolation;
    }

    public void setDefaultIsolation(int level)
    {
        defaultIsolation = level;
    }
}

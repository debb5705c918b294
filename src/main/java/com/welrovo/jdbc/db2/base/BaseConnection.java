/*
 * Is the connection the application holds: connect gives it its own errors, warnings, execution
 * context and defaulted properties, then opens the implementation connection it wraps. Most calls
 * check that the connection is open and delegate to implConnection, whose autoCommit and
 * transactionPending fields carry the transaction state shared by statementDone, setAutoCommit,
 * commit and rollback. Plain, prepared and callable statements are all built as
 * BasePreparedStatement. Savepoints reach the implementation by name, unnamed ones named from a
 * per-connection counter. Close marks the connection closed before closing the implementation and
 * then the execution context.
 */
package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.util.logging.LoggingRuntime;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;

/**
 * The JDBC connection the application holds. It is opened by connect with the connection
 * properties, and runs everything through the driver's implementation connection
 * (implConnection). It holds the execution context that connection errors (SQL state class 08)
 * move to the broken state and close.
 */
public class BaseConnection extends com.welrovo.jdbc.informix.base.BaseConnectionDefaults implements com.welrovo.jdbc.base.BaseConnectionInternal
{
    /**
     * Null until connect; checkOpen treats its BROKEN state like a closed connection.
     */
    public ExecutionContext executionContext;
    /**
     * Linked both ways in the constructor, so the implementation can reach this connection.
     */
    public final BaseImplConnection implConnection;
    /** The user the connection was opened as, and the user it last switched to. */
    public String originalUserName;
    public String lastUserName;

    /**
     * Set only by close; once true, checkOpen throws and isValid returns false.
     */
    private boolean closed;
    /**
     * Only stored here and reported back by isReadOnly.
     */
    private boolean readOnly;
    /**
     * Numbers savepoints from 1 per connection, named and unnamed alike.
     */
    private int savepointCounter;
    /**
     * Filled on the first getMetaData and reused after.
     */
    private MetaDataOptions metaData;
    /**
     * Holds, for the four standard names, the value the implementation returned, and other names
     * as given.
     */
    private final Properties clientInfo = new Properties();

    public BaseConnection(BaseImplConnection implConnection)
    {
        this.implConnection = implConnection;
        implConnection.connection = this;
    }

    /** Opens the connection with the given properties and returns it to the application. */
    public java.sql.Connection connect(BaseConnectionProperties properties, BaseExceptions driverExceptions) throws SQLException
    {
        // Each connection gets its own error factory, built from the driver's messages and
        // vendor-code setting and bound to this connection.
        BaseExceptions exceptions = new BaseExceptions();
        exceptions.configure(driverExceptions.getMessages(), driverExceptions.getReturnVendorCode());
        exceptions.setConnection(this);
        // Created before the open so the socket can be registered with it afterwards.
        executionContext = new ExecutionContext(new LoggingRuntime("com.welrovo.jdbc.db2"));
        implConnection.exceptions = exceptions;
        implConnection.warnings = new BaseWarnings(driverExceptions.getMessages());
        // For each declared property that has a default value and that the caller left unset, the
        // default is written into the properties before the implementation sees them.
        BaseDriverPropertyInfos declared = new BaseDriverPropertyInfos();
        addDriverPropertyInfos(declared);
        for (java.sql.DriverPropertyInfo info : declared.toArray())
            if (info.value != null && properties.get(info.name) == null)
                properties.setProperty(info.name, info.value);
        implConnection.connectProperties = properties;
        if (properties.hasUser())
            implConnection.user = new String(properties.getUserChars());
        originalUserName = lastUserName = implConnection.user;
        try
        {
            implConnection.open();
        }
        catch (SQLException e)
        {
            // The partly opened implementation is closed, and any failure of that close is dropped
            // so the original open error is what is rethrown.
            try
            {
                implConnection.close();
            }
            catch (SQLException | RuntimeException ignored)
            {
                // the open failure is what the application hears of
            }
            throw e;
        }
        // Registered only when the implementation has a socket.
        if (implConnection.getSocket() != null)
            executionContext.register(implConnection.getSocket());
        return this;
    }

    /** Declares the connection properties the connection reads. */
    protected void addDriverPropertyInfos(BaseDriverPropertyInfos propertiesInfoFactory)
    {
        // the properties every connection of the framework reads, then the driver's own
        propertiesInfoFactory.addProperty("applicationName", "Application name reported to the server as client information", "", null, false);
        // The framework's properties come first, then the driver's own, in one list.
        implConnection.addDriverPropertyInfos(propertiesInfoFactory);
    }

    /** Whether XML columns are described as CLOB: not with JDBC 4, which has SQLXML. */
    public boolean describesXmlAsClob()
    {
        return false;
    }

    void checkOpen() throws SQLException
    {
        // A closed or broken connection fails with SQL state 08003 and code 6001.
        if (closed || executionContext != null && executionContext.state == ExecutionContext.BROKEN)
            throw implConnection.exceptions.createSQLException(6001, null, "08003", 6001);
    }

    /** After a statement ran: with auto-commit, commit unless a result set stays open. */
    void statementDone(boolean resultSetOpen) throws SQLException
    {
        // Marks work as pending, so a later setAutoCommit(true) commits it; with auto-commit on,
        // the commit waits while a result set is still open.
        implConnection.transactionPending = true;
        if (implConnection.autoCommit && !resultSetOpen)
            implConnection.commitNow();
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int type, int concurrency) throws SQLException
    {
        return createStatement(type, concurrency, implConnection.getDefaultHoldability());
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException
    {
        // A plain statement is a BasePreparedStatement with no SQL.
        return new BasePreparedStatement(this, null, type, concurrency, holdability, false);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException
    {
        return prepareStatement(sql, type, concurrency, implConnection.getDefaultHoldability());
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException
    {
        return new BasePreparedStatement(this, sql, type, concurrency, holdability, false);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        // Generated keys are asked only for RETURN_GENERATED_KEYS; any other value gives none.
        return new BasePreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                implConnection.getDefaultHoldability(), autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException
    {
        return prepareCall(sql, type, concurrency, implConnection.getDefaultHoldability());
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException
    {
        return new BasePreparedStatement(this, sql, type, concurrency, holdability, false);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        checkOpen();
        // Runs the text through BaseSQL with the connection's parse options and escape translator
        // and returns the rewritten SQL.
        return new BaseSQL(sql, 0, implConnection.parseOptions, implConnection.createEscapeTranslator(), implConnection.exceptions).getSql();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        checkOpen();
        // Turning auto-commit on commits pending work first; turning it off, or on when it already
        // is, commits nothing.
        if (autoCommit && !implConnection.autoCommit && implConnection.transactionPending)
            implConnection.commitNow();
        implConnection.autoCommit = autoCommit;
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        checkOpen();
        return implConnection.autoCommit;
    }

    @Override
    public void commit() throws SQLException
    {
        checkOpen();
        implConnection.commitNow();
    }

    @Override
    public void rollback() throws SQLException
    {
        checkOpen();
        implConnection.rollbackInternal();
        // Cleared after the rollback so a later setAutoCommit(true) has nothing to commit.
        implConnection.transactionPending = false;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        return setSavepoint(null);
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        checkOpen();
        // The counter advances for named savepoints too, e.g. a named one then an unnamed one
        // gives id 2 and name SP_2.
        final int id = ++savepointCounter;
        final String savepointName = name != null ? name : "SP_" + id;
        implConnection.setSavepointInternal(savepointName);
        implConnection.transactionPending = true;
        return new Savepoint()
        {
            @Override
            public int getSavepointId() throws SQLException
            {
                // As JDBC requires, only an unnamed savepoint has an id and only a named one has a
                // name; the other call fails with 6009.
                if (name != null)
                    throw implConnection.exceptions.createException(6009, new String[] { "named savepoint" });
                return id;
            }

            @Override
            public String getSavepointName() throws SQLException
            {
                if (name == null)
                    throw implConnection.exceptions.createException(6009, new String[] { "unnamed savepoint" });
                return name;
            }

            @Override
            public String toString()
            {
                // Gives the name sent to the server; rollback and release pass
                // savepoint.toString() to the implementation.
                return savepointName;
            }
        };
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        checkOpen();
        implConnection.rollbackToSavepointInternal(savepoint.toString());
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        checkOpen();
        implConnection.releaseSavepointIfSupported(savepoint.toString());
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // Built and initialized with this connection once, then cached.
        if (metaData == null)
        {
            metaData = implConnection.getImplDatabaseMetaData();
            metaData.initialize(this);
        }
        return metaData.getDatabaseMetaData();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        checkOpen();
        implConnection.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        checkOpen();
        return implConnection.getTransactionIsolation();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        checkOpen();
        // An unsupported holdability is rejected before the default changes.
        if (!implConnection.supportsResultSetHoldability(holdability))
            throw implConnection.exceptions.createException(6009, new String[] { "holdability " + holdability });
        implConnection.setDefaultHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        checkOpen();
        return implConnection.getDefaultHoldability();
    }

    @Override
    public String getCatalog() throws SQLException
    {
        checkOpen();
        return implConnection.getCatalog();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        checkOpen();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        checkOpen();
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        checkOpen();
        return readOnly;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        return implConnection.warnings.get();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        checkOpen();
        implConnection.warnings.clear();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // A closed connection is invalid without a round trip; otherwise the validation query must
        // return a row.
        if (closed)
            return false;
        try (Statement s = createStatement(); ResultSet rs = s.executeQuery(implConnection.getValidationQuery()))
        {
            return rs.next();
        }
        catch (SQLException e)
        {
            // Any SQL failure of the check counts as invalid rather than an error; the try closes
            // statement and result set.
            return false;
        }
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        try
        {
            // A null value is handled as an empty string.
            String v = value == null ? "" : value;
            // The four standard names, in any case, go to the implementation and what it returns
            // is stored; other names are only stored.
            if (name.equalsIgnoreCase("ApplicationName"))
                v = implConnection.setClientApplicationName(v);
            else if (name.equalsIgnoreCase("ClientHostname"))
                v = implConnection.setClientWorkstation(v);
            else if (name.equalsIgnoreCase("ClientUser"))
                v = implConnection.setClientUser(v);
            else if (name.equalsIgnoreCase("ClientAccountingInfo"))
                v = implConnection.setClientAccounting(v);
            clientInfo.setProperty(name, v);
        }
        catch (SQLException e)
        {
            // The failure is wrapped as SQLClientInfoException with no map of failed properties.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        // Properties are set one at a time; a failure stops the loop, keeping the ones already
        // set.
        for (String name : properties.stringPropertyNames())
            setClientInfo(name, properties.getProperty(name));
    }

    @Override
    public String getClientInfo(String name) throws SQLException
    {
        return clientInfo.getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        // A copy, so changes by the caller do not reach the connection.
        return (Properties) clientInfo.clone();
    }

    @Override
    public void close() throws SQLException
    {
        // A second close does nothing.
        if (closed)
            return;
        // Marked closed first, so the connection counts as closed even if the implementation's
        // close throws; the finally still closes the execution context.
        closed = true;
        try
        {
            implConnection.close();
        }
        finally
        {
            if (executionContext != null)
                executionContext.close();
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // This connection is tried first, then the implementation; any other interface fails with
        // 6009.
        if (iface.isInstance(this))
            return (T) this;
        if (iface.isInstance(implConnection))
            return (T) implConnection;
        throw implConnection.exceptions.createException(6009, new String[] { iface.getName() });
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || iface.isInstance(implConnection);
    }

    @Override
    public com.welrovo.jdbc.extensions.DDBulkLoad createBulkLoadObject() throws SQLException
    {
        checkOpen();
        return implConnection.createBulkLoadObject();
    }

    @Override
    public java.sql.Connection getConnection2() throws SQLException
    {
        return this;
    }

    /** The java.sql.Types codes of the types getTypeInfo lists. */
    @Override
    public int[] getTypeCodes() throws SQLException
    {
        // The ordered set drops repeated DATA_TYPE values and keeps first-seen order, e.g. rows 4,
        // 12, 4 give [4, 12].
        java.util.Set<Integer> codes = new java.util.LinkedHashSet<>();
        try (ResultSet rs = getMetaData().getTypeInfo())
        {
            while (rs.next())
                codes.add(rs.getInt("DATA_TYPE"));
        }
        return codes.stream().mapToInt(Integer::intValue).toArray();
    }

    /** DB2 sends no client time zone to the server: nothing to set. */
    @Override
    public void setD2CClientTimeZone(String timeZone) throws SQLException
    {
    }
}

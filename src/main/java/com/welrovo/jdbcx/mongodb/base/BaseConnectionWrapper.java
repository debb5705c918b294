/*
 * Hands out a logical JDBC connection over one physical connection taken from a pooled connection.
 * Each call is forwarded to the physical connection, and each SQLException passes through
 * processSQLException so that lost-connection errors reach the pooled connection. Statements
 * created here are registered and returned inside matching wrapper classes. A null connection
 * field is the closed state: calls on a closed wrapper hit a NullPointerException, which is turned
 * into an SQLException with state 08003. Closing clears the field, snapshots the registered
 * statements and result sets, and passes them to the pooled connection's cleanUp without closing
 * the physical connection.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseExceptions;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The logical connection that a pooled connection hands out. Calls go to the physical connection;
 * statements, result sets and metadata it returns are wrapped so they report to this wrapper.
 * Closing it closes what it handed out and gives the physical connection back to the pool
 * instead of closing it.
 */
public class BaseConnectionWrapper implements Connection {

    private static String footprint = "$Revision$";

    /**
     * Owner of the physical connection: close hands it the snapshots, and processSQLException
     * reports connection errors to it. Only init sets it, so it stays null after the no-argument
     * constructor until init runs.
     */
    public BasePooledConnection pooledConnection;
    /**
     * The physical connection every method forwards to. Null means closed: it is null before init
     * and after close. The delegating methods do not check it first; they rely on the resulting
     * NullPointerException to raise the 08003 error.
     */
    protected Connection connection;
    protected BaseExceptions exceptions;
    /**
     * Holds the physical statements, not their wrappers, guarded by this object's monitor.
     * removeStatement must be given the same physical instance for ArrayList.remove to find it.
     * Duplicates are kept, and remove drops only the first match.
     */
    private final List<Statement> openStatements = new ArrayList<Statement>();
    /**
     * Result sets registered through addResultSet, under the same monitor. Nothing in this class
     * adds to it, and since the registration methods are package-private, only code in this
     * package can.
     */
    private final List<ResultSet> openResultSets = new ArrayList<ResultSet>();

    /**
     * Leaves every field null, so isClosed reports true and every delegating call throws the
     * closed error until init is called.
     */
    public BaseConnectionWrapper() {
    }

    public BaseConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        init(pooledConnection, exceptions);
    }

    /**
     * Reads the physical connection out of the pooled connection at the moment of the call; a null
     * pooledConnection throws NullPointerException here. Calling init again rebinds the wrapper,
     * which reopens it if it was closed, and leaves both registration lists as they were.
     */
    public void init(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
        this.pooledConnection = pooledConnection;
        this.exceptions = exceptions;
        this.connection = pooledConnection.connection;
    }

    /**
     * Sees every SQLException of this connection and of what it handed out before the caller
     * does. A connection exception (SQL state class 08) means the physical connection is lost,
     * which the pooled connection reports to its listeners.
     */
    public void processSQLException(SQLException ex) {
        // For example, state 08S01 or 08006 fires the error event, while 42000 or 23505 only
        // travels back to the caller. A null state, or a wrapper with no owner, fires nothing. The
        // exception itself is never changed or swallowed here.
        String state = ex.getSQLState();
        if (state != null && state.startsWith("08") && pooledConnection != null) {
            pooledConnection.fireConnectionError(ex);
        }
    }

    /**
     * Built fresh for each failed call, so every caller gets its own stack trace. It is thrown
     * directly rather than through processSQLException, so using a closed wrapper never fires a
     * connection error even though its state is in class 08.
     */
    protected SQLException closedException() {
        return new SQLException("The connection has been closed.", "08003");
    }

    /**
     * Called by wrap before the statement wrapper is built. A statement is therefore registered
     * even if building its wrapper fails, and close will still hand it to cleanUp.
     */
    synchronized void addStatement(Statement statement) {
        openStatements.add(statement);
    }

    synchronized void removeStatement(Statement statement) {
        openStatements.remove(statement);
    }

    /**
     * Synchronized like the other three registration methods, so adding, removing and the snapshot
     * taken in close do not interleave on the unsynchronized ArrayLists.
     */
    synchronized void addResultSet(ResultSet resultSet) {
        openResultSets.add(resultSet);
    }

    synchronized void removeResultSet(ResultSet resultSet) {
        openResultSets.remove(resultSet);
    }

    @Override
    public void close() throws SQLException {
        // Setting the field to null and copying the lists happen under one lock. A second close,
        // or one racing with this one, sees null and returns, so cleanUp runs at most once per
        // open period.
        List<Statement> statements;
        List<ResultSet> resultSets;
        synchronized (this) {
            if (connection == null) {
                return;
            }
            connection = null;
            statements = new ArrayList<Statement>(openStatements);
            resultSets = new ArrayList<ResultSet>(openResultSets);
            openStatements.clear();
            openResultSets.clear();
        }
        // Runs outside the lock and on copies. The live lists are already empty, so any
        // removeStatement or removeResultSet call made during cleanup finds nothing and cannot
        // disturb the lists being processed. Only the reference was dropped; the physical
        // connection itself is not closed here.
        pooledConnection.cleanUp(statements, resultSets);
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Reports only this handle's state and never asks the physical connection. After close it
        // is true while the physical connection is still open, and a lost physical connection
        // still reads as open here.
        return connection == null;
    }

    /**
     * The three wrap overloads are chosen at compile time by the declared type of the forwarded
     * call's result. createStatement selects this one, prepareStatement the PreparedStatement one
     * and prepareCall the CallableStatement one, so callers get a wrapper of the matching
     * interface.
     */
    private Statement wrap(Statement statement) {
        addStatement(statement);
        return new BaseStatementWrapper(this, statement);
    }

    private PreparedStatement wrap(PreparedStatement statement) {
        addStatement(statement);
        return new PreparedStatementWrapper(this, statement);
    }

    private CallableStatement wrap(CallableStatement statement) {
        addStatement(statement);
        return new CallableStatementWrapper(this, statement);
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // The catch pair repeated in the methods below works as follows. A NullPointerException
        // means the field was null and becomes the 08003 error. A real SQLException is first shown
        // to processSQLException and then rethrown unchanged.
        try {
            // Aborts the physical connection itself, not just this handle. The field is not
            // cleared, so isClosed still returns false afterwards and a later close still runs
            // cleanUp.
            connection.abort(executor);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            connection.clearWarnings();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void commit() throws SQLException {
        try {
            // Commits on the physical connection, so it acts on whatever transaction that
            // connection currently carries.
            connection.commit();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            // Arrays, blobs, clobs, structs, SQLXML objects and savepoints come back unwrapped and
            // unregistered, so close never passes them to cleanUp.
            return connection.createArrayOf(typeName, elements);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        try {
            return connection.createBlob();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Clob createClob() throws SQLException {
        try {
            return connection.createClob();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public NClob createNClob() throws SQLException {
        try {
            return connection.createNClob();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        try {
            return connection.createSQLXML();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Statement createStatement() throws SQLException {
        try {
            // Registration happens only after the physical call succeeds, so a closed wrapper or a
            // driver failure leaves nothing registered.
            return wrap(connection.createStatement());
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            // Result set type, concurrency and holdability pass through unchanged; the driver
            // decides whether it supports them.
            return wrap(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return wrap(connection.createStatement(resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        try {
            return connection.createStruct(typeName, attributes);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        try {
            return connection.getAutoCommit();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return connection.getCatalog();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        try {
            return connection.getClientInfo();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        try {
            return connection.getClientInfo(name);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        try {
            return connection.getHoldability();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        try {
            return connection.getNetworkTimeout();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return connection.getSchema();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        try {
            return connection.getTransactionIsolation();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        try {
            return connection.getTypeMap();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return connection.getWarnings();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return connection.isReadOnly();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        try {
            // Asks the physical connection, so on a closed wrapper this throws the 08003 error
            // rather than returning false. A driver SQLException, such as the one JDBC requires
            // for a negative timeout, also goes through processSQLException.
            return connection.isValid(timeout);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        try {
            return connection.nativeSQL(sql);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            // Every prepareCall overload returns the CallableStatement wrapper, since the
            // forwarded call is declared to return CallableStatement.
            return wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return wrap(connection.prepareCall(sql));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql, columnIndexes));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql, columnNames));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql, autoGeneratedKeys));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return wrap(connection.prepareStatement(sql));
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            connection.releaseSavepoint(savepoint);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void rollback() throws SQLException {
        try {
            // Rolls back on the physical connection. A class-08 failure here reports the
            // connection as lost before the caller sees the exception.
            connection.rollback();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            connection.rollback(savepoint);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            // Setters act on the physical connection itself, not on a per-handle copy. Because
            // close only drops the reference, a changed setting is still on the physical
            // connection after this wrapper closes.
            connection.setAutoCommit(autoCommit);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        try {
            connection.setCatalog(catalog);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        connection.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        connection.setClientInfo(properties);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        try {
            connection.setHoldability(holdability);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        try {
            // The executor and millisecond value are handed to the driver as given. A closed
            // wrapper fails with 08003 before the driver sees them.
            connection.setNetworkTimeout(executor, milliseconds);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            connection.setReadOnly(readOnly);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            // Savepoints are created on the physical connection. Passing one to releaseSavepoint
            // or rollback goes back to that same connection.
            return connection.setSavepoint();
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return connection.setSavepoint(name);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        try {
            connection.setSchema(schema);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        try {
            // level is one of the Connection.TRANSACTION_* constants; an unsupported level is
            // rejected by the driver and then passes through processSQLException.
            connection.setTransactionIsolation(level);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        try {
            connection.setTypeMap(map);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            // Metadata is wrapped with a reference back to this wrapper but not registered, so
            // close does not hand it to cleanUp.
            return new AbstractWrapper(connection.getMetaData(), this);
        } catch (NullPointerException e) {
            throw closedException();
        } catch (SQLException ex) {
            processSQLException(ex);
            throw ex;
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // For example, Connection.class or BaseConnectionWrapper.class gives true even after
        // close, because the wrapper itself matches. Other interfaces are checked on the physical
        // connection only while open; when closed the result is false rather than an exception.
        return iface.isInstance(this) || (connection != null && connection.isWrapperFor(iface));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Checked before the closed test, so unwrapping to Connection or to this class still
        // returns the wrapper after close.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Unwrapping past the wrapper on a closed handle throws 08003, because there is no
        // physical connection left to ask.
        if (connection == null) {
            throw closedException();
        }
        // Returns whatever the physical connection yields. Calls made on that object bypass the
        // registration lists and processSQLException.
        return connection.unwrap(iface);
    }
}

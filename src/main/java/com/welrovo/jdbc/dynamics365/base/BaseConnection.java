/*
 * Forms the base JDBC Connection that forwards each java.sql.Connection call unchanged to the
 * engine connection held in a protected field. Subclasses must assign engine before any call,
 * because every method dereferences it. Only unwrap and isWrapperFor check this object first
 * before asking the engine. The static parseProperties splits the parenthesised "name=value;..."
 * option text into a Properties object, treating semicolons inside nested parentheses as part of a
 * value.
 */
package com.welrovo.jdbc.dynamics365.base;

import java.util.Properties;

/**
 * The base of the driver's JDBC connection: it runs on a connection of its SQL engine and hands
 * each call to it; the driver's connection overrides what reaches the service.
 */
public abstract class BaseConnection implements java.sql.Connection {
    /** The connection of the SQL engine. */
    protected java.sql.Connection engine;

    /**
     * Reads options written as "(name=value;name=value)" (outer parentheses optional), as the
     * SpyAttributes property gives them; a value may hold parentheses, e.g. "log=(file)spy.log".
     */
    public static Properties parseProperties(String text) {
        // A null text gives an empty Properties object rather than null.
        Properties p = new Properties();
        if (text == null) {
            return p;
        }
        String t = text.trim();
        // Strips one pair of outer parentheses. Text without them is parsed as it is.
        if (t.startsWith("(") && t.endsWith(")")) {
            t = t.substring(1, t.length() - 1);
        }
        // depth counts the parentheses open at the current position, and start marks where the
        // current pair begins.
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= t.length(); i++) {
            // Past the end, a virtual ';' is read so the last pair is flushed without a trailing
            // semicolon. For example, "a=1;b=2" yields b=2 at i == length.
            char c = i < t.length() ? t.charAt(i) : ';';
            // The parentheses around a value raise and lower depth. In "log=(file)spy.log;b=2",
            // depth returns to 0 before the ';', so the split happens there.
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ';' && depth <= 0) {
                String s = t.substring(start, i).trim();
                int eq = s.indexOf('=');
                // Pieces with no '=' or with an empty name before it are skipped. A repeated name
                // keeps its last value.
                if (eq > 0) {
                    p.setProperty(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                }
                // The next pair starts right after this semicolon.
                start = i + 1;
            }
        }
        return p;
    }

    /**
     * Statements come straight from the engine, with no wrapping layer in this class.
     */
    @Override
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        return engine.createStatement();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
        return engine.prepareStatement(sql);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
        return engine.prepareCall(sql);
    }

    @Override
    public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
        return engine.nativeSQL(sql);
    }

    /**
     * Transaction state lives wholly on the engine: setAutoCommit, commit, rollback and the
     * isolation level all act on its connection.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        engine.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws java.sql.SQLException {
        return engine.getAutoCommit();
    }

    @Override
    public void commit() throws java.sql.SQLException {
        engine.commit();
    }

    @Override
    public void rollback() throws java.sql.SQLException {
        engine.rollback();
    }

    /**
     * Closing this connection closes the engine connection, and isClosed reports the engine's
     * state.
     */
    @Override
    public void close() throws java.sql.SQLException {
        engine.close();
    }

    @Override
    public boolean isClosed() throws java.sql.SQLException {
        return engine.isClosed();
    }

    /**
     * The DatabaseMetaData is the engine's, so table and type information reflects what the engine
     * holds.
     */
    @Override
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        return engine.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        engine.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return engine.isReadOnly();
    }

    @Override
    public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
        engine.setCatalog(catalog);
    }

    @Override
    public java.lang.String getCatalog() throws java.sql.SQLException {
        return engine.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws java.sql.SQLException {
        engine.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws java.sql.SQLException {
        return engine.getTransactionIsolation();
    }

    /**
     * Warnings are kept and cleared only on the engine, not in this class.
     */
    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return engine.getWarnings();
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        engine.clearWarnings();
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return engine.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return engine.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return engine.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
        return engine.getTypeMap();
    }

    @Override
    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        engine.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws java.sql.SQLException {
        engine.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws java.sql.SQLException {
        return engine.getHoldability();
    }

    /**
     * Savepoints are created by the engine and must be passed back to the same engine to roll back
     * or release.
     */
    @Override
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return engine.setSavepoint();
    }

    @Override
    public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException {
        return engine.setSavepoint(name);
    }

    @Override
    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        engine.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        engine.releaseSavepoint(savepoint);
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return engine.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return engine.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return engine.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return engine.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
        return engine.prepareStatement(sql, columnIndexes);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
        return engine.prepareStatement(sql, columnNames);
    }

    @Override
    public java.sql.Clob createClob() throws java.sql.SQLException {
        return engine.createClob();
    }

    @Override
    public java.sql.Blob createBlob() throws java.sql.SQLException {
        return engine.createBlob();
    }

    @Override
    public java.sql.NClob createNClob() throws java.sql.SQLException {
        return engine.createNClob();
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        return engine.createSQLXML();
    }

    /**
     * Validity is whatever the engine reports for the timeout it is given.
     */
    @Override
    public boolean isValid(int timeout) throws java.sql.SQLException {
        return engine.isValid(timeout);
    }

    /**
     * Declared to throw only SQLClientInfoException, matching the interface, and the engine's
     * exception passes through unchanged.
     */
    @Override
    public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException {
        engine.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        engine.setClientInfo(properties);
    }

    @Override
    public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException {
        return engine.getClientInfo(name);
    }

    @Override
    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return engine.getClientInfo();
    }

    @Override
    public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
        return engine.createArrayOf(typeName, elements);
    }

    @Override
    public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
        return engine.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(java.lang.String schema) throws java.sql.SQLException {
        engine.setSchema(schema);
    }

    @Override
    public java.lang.String getSchema() throws java.sql.SQLException {
        return engine.getSchema();
    }

    /**
     * Aborting and network timeouts are handled by the engine with the executor the caller
     * supplies.
     */
    @Override
    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        engine.abort(executor);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        engine.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws java.sql.SQLException {
        return engine.getNetworkTimeout();
    }

    /**
     * Request boundaries are handed on to the engine as they arrive.
     */
    @Override
    public void beginRequest() throws java.sql.SQLException {
        engine.beginRequest();
    }

    @Override
    public void endRequest() throws java.sql.SQLException {
        engine.endRequest();
    }

    /**
     * Sharding keys are passed through to the engine, with any timeout in the same units the
     * interface uses.
     */
    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey, int timeout) throws java.sql.SQLException {
        return engine.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, int timeout) throws java.sql.SQLException {
        return engine.setShardingKeyIfValid(shardingKey, timeout);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey) throws java.sql.SQLException {
        engine.setShardingKey(shardingKey, superShardingKey);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey shardingKey) throws java.sql.SQLException {
        engine.setShardingKey(shardingKey);
    }

    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        // Checked first, so asking for BaseConnection or a subclass returns this object instead of
        // the engine.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Any other interface is resolved by the engine, which throws if it cannot provide it.
        return engine.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        // True when this object or the engine can supply the interface.
        return iface.isInstance(this) || engine.isWrapperFor(iface);
    }
}

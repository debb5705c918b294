package com.welrovo.jdbcspy.sforce;

/** A connection whose JDBC calls (and those of its statements and results) go to the spy log. */
public class SpyConnection implements java.sql.Connection {
    /**
     * The driver connection. Calls made on it directly bypass the log.
     */
    private final java.sql.Connection target;
    /**
     * A proxy over target that logs each call. Every method below goes through it.
     */
    private final java.sql.Connection spied;
    private final SpyLogger logger;

    public SpyConnection(java.sql.Connection target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        // target and logger are set first. This wrapper is passed as owner, so getConnection on
        // any statement, result set or metadata from it returns this wrapper, not target.
        this.spied = logger.spy(target, java.sql.Connection.class, this);
        // target must not be null, since its class name is logged here.
        logger.println("Connection opened: " + target.getClass().getName());
    }

    /**
     * Calls on the returned connection are neither logged nor wrapped.
     */
    public java.sql.Connection getTarget() {
        return target;
    }

    public SpyLogger getLogger() {
        return logger;
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        spied.abort(executor);
    }

    @Override
    public void beginRequest() throws java.sql.SQLException {
        spied.beginRequest();
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        spied.clearWarnings();
    }

    @Override
    public void close() throws java.sql.SQLException {
        // Logged like any call. A failure is logged as "*** " followed by the exception.
        spied.close();
    }

    @Override
    public void commit() throws java.sql.SQLException {
        spied.commit();
    }

    @Override
    public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
        // Array is not among the spied types, so the call is logged but the result is returned
        // unwrapped.
        return spied.createArrayOf(typeName, elements);
    }

    @Override
    public java.sql.Blob createBlob() throws java.sql.SQLException {
        return spied.createBlob();
    }

    @Override
    public java.sql.Clob createClob() throws java.sql.SQLException {
        return spied.createClob();
    }

    @Override
    public java.sql.NClob createNClob() throws java.sql.SQLException {
        return spied.createNClob();
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        return spied.createSQLXML();
    }

    @Override
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        // The result is a Statement proxy, so its calls and the result sets they return are logged
        // too.
        return spied.createStatement();
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return spied.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return spied.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
        return spied.createStruct(typeName, attributes);
    }

    @Override
    public void endRequest() throws java.sql.SQLException {
        spied.endRequest();
    }

    @Override
    public boolean getAutoCommit() throws java.sql.SQLException {
        return spied.getAutoCommit();
    }

    @Override
    public java.lang.String getCatalog() throws java.sql.SQLException {
        return spied.getCatalog();
    }

    @Override
    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return spied.getClientInfo();
    }

    @Override
    public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException {
        return spied.getClientInfo(name);
    }

    @Override
    public int getHoldability() throws java.sql.SQLException {
        return spied.getHoldability();
    }

    @Override
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        // DatabaseMetaData is spied as well, and its getConnection answers this wrapper.
        return spied.getMetaData();
    }

    @Override
    public int getNetworkTimeout() throws java.sql.SQLException {
        return spied.getNetworkTimeout();
    }

    @Override
    public java.lang.String getSchema() throws java.sql.SQLException {
        return spied.getSchema();
    }

    @Override
    public int getTransactionIsolation() throws java.sql.SQLException {
        return spied.getTransactionIsolation();
    }

    @Override
    public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
        return spied.getTypeMap();
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return spied.getWarnings();
    }

    @Override
    public boolean isClosed() throws java.sql.SQLException {
        return spied.isClosed();
    }

    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return spied.isReadOnly();
    }

    @Override
    public boolean isValid(int timeout) throws java.sql.SQLException {
        return spied.isValid(timeout);
    }

    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        // Asked of target through the proxy, so the answer is about the driver connection, not
        // this wrapper.
        return spied.isWrapperFor(iface);
    }

    @Override
    public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
        return spied.nativeSQL(sql);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        // The declared return type matches CallableStatement first, so the proxy keeps the call
        // methods.
        return spied.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return spied.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
        return spied.prepareCall(sql);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
        // A PreparedStatement proxy comes back, because the declared type is not assignable to
        // CallableStatement.
        return spied.prepareStatement(sql, columnIndexes);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
        return spied.prepareStatement(sql, columnNames);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return spied.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return spied.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return spied.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
        return spied.prepareStatement(sql);
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        spied.releaseSavepoint(savepoint);
    }

    @Override
    public void rollback() throws java.sql.SQLException {
        spied.rollback();
    }

    @Override
    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        spied.rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        spied.setAutoCommit(autoCommit);
    }

    @Override
    public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
        spied.setCatalog(catalog);
    }

    @Override
    public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException {
        spied.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        spied.setClientInfo(properties);
    }

    @Override
    public void setHoldability(int holdability) throws java.sql.SQLException {
        spied.setHoldability(holdability);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        spied.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        spied.setReadOnly(readOnly);
    }

    @Override
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return spied.setSavepoint();
    }

    @Override
    public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException {
        return spied.setSavepoint(name);
    }

    @Override
    public void setSchema(java.lang.String schema) throws java.sql.SQLException {
        spied.setSchema(schema);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey) throws java.sql.SQLException {
        spied.setShardingKey(shardingKey, superShardingKey);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey shardingKey) throws java.sql.SQLException {
        spied.setShardingKey(shardingKey);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, int timeout) throws java.sql.SQLException {
        return spied.setShardingKeyIfValid(shardingKey, timeout);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey shardingKey, java.sql.ShardingKey superShardingKey, int timeout) throws java.sql.SQLException {
        return spied.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
    }

    @Override
    public void setTransactionIsolation(int level) throws java.sql.SQLException {
        spied.setTransactionIsolation(level);
    }

    @Override
    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        spied.setTypeMap(map);
    }

    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        // The declared return type erases to Object, so the result is logged but never wrapped in
        // a spy.
        return spied.unwrap(iface);
    }

}

package com.welrovo.jdbcspy.sforce;

/** A connection whose JDBC calls (and those of its statements and results) go to the spy log. */
public class SpyConnection implements java.sql.Connection {
    private final java.sql.Connection target;
    private final java.sql.Connection spied;
    private final SpyLogger logger;

    public SpyConnection(java.sql.Connection target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        this.spied = logger.spy(target, java.sql.Connection.class, this);
        logger.println("Connection opened: " + target.getClass().getName());
    }

    public java.sql.Connection getTarget() {
        return target;
    }

    public SpyLogger getLogger() {
        return logger;
    }

    @Override
    public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException {
        spied.abort(p0);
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
        spied.close();
    }

    @Override
    public void commit() throws java.sql.SQLException {
        spied.commit();
    }

    @Override
    public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return spied.createArrayOf(p0, p1);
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
        return spied.createStatement();
    }

    @Override
    public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException {
        return spied.createStatement(p0, p1, p2);
    }

    @Override
    public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException {
        return spied.createStatement(p0, p1);
    }

    @Override
    public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return spied.createStruct(p0, p1);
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
    public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException {
        return spied.getClientInfo(p0);
    }

    @Override
    public int getHoldability() throws java.sql.SQLException {
        return spied.getHoldability();
    }

    @Override
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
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
    public boolean isValid(int p0) throws java.sql.SQLException {
        return spied.isValid(p0);
    }

    @Override
    public boolean isWrapperFor(java.lang.Class<?> p0) throws java.sql.SQLException {
        return spied.isWrapperFor(p0);
    }

    @Override
    public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException {
        return spied.nativeSQL(p0);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return spied.prepareCall(p0, p1, p2, p3);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return spied.prepareCall(p0, p1, p2);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException {
        return spied.prepareCall(p0);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException {
        return spied.prepareStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException {
        return spied.prepareStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return spied.prepareStatement(p0, p1, p2, p3);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return spied.prepareStatement(p0, p1, p2);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException {
        return spied.prepareStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException {
        return spied.prepareStatement(p0);
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException {
        spied.releaseSavepoint(p0);
    }

    @Override
    public void rollback() throws java.sql.SQLException {
        spied.rollback();
    }

    @Override
    public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException {
        spied.rollback(p0);
    }

    @Override
    public void setAutoCommit(boolean p0) throws java.sql.SQLException {
        spied.setAutoCommit(p0);
    }

    @Override
    public void setCatalog(java.lang.String p0) throws java.sql.SQLException {
        spied.setCatalog(p0);
    }

    @Override
    public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException {
        spied.setClientInfo(p0, p1);
    }

    @Override
    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException {
        spied.setClientInfo(p0);
    }

    @Override
    public void setHoldability(int p0) throws java.sql.SQLException {
        spied.setHoldability(p0);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException {
        spied.setNetworkTimeout(p0, p1);
    }

    @Override
    public void setReadOnly(boolean p0) throws java.sql.SQLException {
        spied.setReadOnly(p0);
    }

    @Override
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return spied.setSavepoint();
    }

    @Override
    public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException {
        return spied.setSavepoint(p0);
    }

    @Override
    public void setSchema(java.lang.String p0) throws java.sql.SQLException {
        spied.setSchema(p0);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey p0, java.sql.ShardingKey p1) throws java.sql.SQLException {
        spied.setShardingKey(p0, p1);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey p0) throws java.sql.SQLException {
        spied.setShardingKey(p0);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, int p1) throws java.sql.SQLException {
        return spied.setShardingKeyIfValid(p0, p1);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, java.sql.ShardingKey p1, int p2) throws java.sql.SQLException {
        return spied.setShardingKeyIfValid(p0, p1, p2);
    }

    @Override
    public void setTransactionIsolation(int p0) throws java.sql.SQLException {
        spied.setTransactionIsolation(p0);
    }

    @Override
    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException {
        spied.setTypeMap(p0);
    }

    @Override
    public <T> T unwrap(java.lang.Class<T> p0) throws java.sql.SQLException {
        return spied.unwrap(p0);
    }

}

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
        Properties p = new Properties();
        if (text == null) {
            return p;
        }
        String t = text.trim();
        if (t.startsWith("(") && t.endsWith(")")) {
            t = t.substring(1, t.length() - 1);
        }
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= t.length(); i++) {
            char c = i < t.length() ? t.charAt(i) : ';';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ';' && depth <= 0) {
                String s = t.substring(start, i).trim();
                int eq = s.indexOf('=');
                if (eq > 0) {
                    p.setProperty(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                }
                start = i + 1;
            }
        }
        return p;
    }

    @Override
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        return engine.createStatement();
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException {
        return engine.prepareStatement(p0);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException {
        return engine.prepareCall(p0);
    }

    @Override
    public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException {
        return engine.nativeSQL(p0);
    }

    @Override
    public void setAutoCommit(boolean p0) throws java.sql.SQLException {
        engine.setAutoCommit(p0);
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

    @Override
    public void close() throws java.sql.SQLException {
        engine.close();
    }

    @Override
    public boolean isClosed() throws java.sql.SQLException {
        return engine.isClosed();
    }

    @Override
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        return engine.getMetaData();
    }

    @Override
    public void setReadOnly(boolean p0) throws java.sql.SQLException {
        engine.setReadOnly(p0);
    }

    @Override
    public boolean isReadOnly() throws java.sql.SQLException {
        return engine.isReadOnly();
    }

    @Override
    public void setCatalog(java.lang.String p0) throws java.sql.SQLException {
        engine.setCatalog(p0);
    }

    @Override
    public java.lang.String getCatalog() throws java.sql.SQLException {
        return engine.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int p0) throws java.sql.SQLException {
        engine.setTransactionIsolation(p0);
    }

    @Override
    public int getTransactionIsolation() throws java.sql.SQLException {
        return engine.getTransactionIsolation();
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return engine.getWarnings();
    }

    @Override
    public void clearWarnings() throws java.sql.SQLException {
        engine.clearWarnings();
    }

    @Override
    public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException {
        return engine.createStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return engine.prepareStatement(p0, p1, p2);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return engine.prepareCall(p0, p1, p2);
    }

    @Override
    public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
        return engine.getTypeMap();
    }

    @Override
    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException {
        engine.setTypeMap(p0);
    }

    @Override
    public void setHoldability(int p0) throws java.sql.SQLException {
        engine.setHoldability(p0);
    }

    @Override
    public int getHoldability() throws java.sql.SQLException {
        return engine.getHoldability();
    }

    @Override
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return engine.setSavepoint();
    }

    @Override
    public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException {
        return engine.setSavepoint(p0);
    }

    @Override
    public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException {
        engine.rollback(p0);
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException {
        engine.releaseSavepoint(p0);
    }

    @Override
    public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException {
        return engine.createStatement(p0, p1, p2);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return engine.prepareStatement(p0, p1, p2, p3);
    }

    @Override
    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return engine.prepareCall(p0, p1, p2, p3);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException {
        return engine.prepareStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException {
        return engine.prepareStatement(p0, p1);
    }

    @Override
    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException {
        return engine.prepareStatement(p0, p1);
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

    @Override
    public boolean isValid(int p0) throws java.sql.SQLException {
        return engine.isValid(p0);
    }

    @Override
    public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException {
        engine.setClientInfo(p0, p1);
    }

    @Override
    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException {
        engine.setClientInfo(p0);
    }

    @Override
    public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException {
        return engine.getClientInfo(p0);
    }

    @Override
    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return engine.getClientInfo();
    }

    @Override
    public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return engine.createArrayOf(p0, p1);
    }

    @Override
    public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return engine.createStruct(p0, p1);
    }

    @Override
    public void setSchema(java.lang.String p0) throws java.sql.SQLException {
        engine.setSchema(p0);
    }

    @Override
    public java.lang.String getSchema() throws java.sql.SQLException {
        return engine.getSchema();
    }

    @Override
    public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException {
        engine.abort(p0);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException {
        engine.setNetworkTimeout(p0, p1);
    }

    @Override
    public int getNetworkTimeout() throws java.sql.SQLException {
        return engine.getNetworkTimeout();
    }

    @Override
    public void beginRequest() throws java.sql.SQLException {
        engine.beginRequest();
    }

    @Override
    public void endRequest() throws java.sql.SQLException {
        engine.endRequest();
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, java.sql.ShardingKey p1, int p2) throws java.sql.SQLException {
        return engine.setShardingKeyIfValid(p0, p1, p2);
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, int p1) throws java.sql.SQLException {
        return engine.setShardingKeyIfValid(p0, p1);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey p0, java.sql.ShardingKey p1) throws java.sql.SQLException {
        engine.setShardingKey(p0, p1);
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey p0) throws java.sql.SQLException {
        engine.setShardingKey(p0);
    }

    @Override
    public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return engine.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this) || engine.isWrapperFor(iface);
    }
}

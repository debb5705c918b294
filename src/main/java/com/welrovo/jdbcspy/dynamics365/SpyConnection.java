package com.welrovo.jdbcspy.dynamics365;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.ShardingKey;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection that writes each call, its arguments and its outcome to the spy log while handing
 * it to the real connection; statements it creates log their calls the same way.
 */
public class SpyConnection implements Connection {
    private static int nextId = 0;

    private final Connection real;
    private final SpyLogger logger;
    private final int id;

    public SpyConnection(Connection real, SpyLogger logger) {
        this.real = real;
        this.logger = logger;
        synchronized (SpyConnection.class) {
            this.id = ++nextId;
        }
    }

    private interface Call<T> {
        T run() throws SQLException;
    }

    /** Logs a call and its arguments, runs it, and logs its result or failure. */
    private <T> T log(String method, Call<T> call, Object... args) throws SQLException {
        logger.println("\n" + this + "." + method + Arrays.toString(args).replace('[', '(').replace(']', ')'));
        try {
            T result = call.run();
            logger.println(result == null ? "OK" : "OK (" + result + ")");
            return result;
        } catch (Throwable t) {
            throw logger.sqlException(t);
        }
    }

    /** A statement whose calls are logged. */
    private <T> T wrap(T statement, Class<T> iface) {
        String name = iface.getSimpleName() + "[" + id + "." + System.identityHashCode(statement) + "]";
        Object proxy = Proxy.newProxyInstance(SpyConnection.class.getClassLoader(), new Class<?>[]{iface}, (p, m, args) -> {
            if (m.getName().equals("toString") && args == null) {
                return name;
            }
            if (m.getName().equals("getConnection")) {
                return this;
            }
            logger.println("\n" + name + "." + m.getName() + "(" + (args == null ? "" : Arrays.toString(args)) + ")");
            try {
                Object result = m.invoke(statement, args);
                logger.println(result == null ? "OK" : "OK (" + result + ")");
                return result;
            } catch (InvocationTargetException e) {
                throw logger.sqlException(e.getCause());
            }
        });
        return iface.cast(proxy);
    }

    @Override
    public String toString() {
        return "Connection[" + id + "]";
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : real.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || real.isWrapperFor(iface);
    }

    @Override
    public Statement createStatement() throws SQLException {
        return log("createStatement", () -> wrap(real.createStatement(), Statement.class));
    }

    @Override
    public PreparedStatement prepareStatement(String p0) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0), PreparedStatement.class), p0);
    }

    @Override
    public CallableStatement prepareCall(String p0) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(p0), CallableStatement.class), p0);
    }

    @Override
    public String nativeSQL(String p0) throws SQLException {
        return log("nativeSQL", () -> real.nativeSQL(p0), p0);
    }

    @Override
    public void setAutoCommit(boolean p0) throws SQLException {
        log("setAutoCommit", () -> {
            real.setAutoCommit(p0);
            return null;
        }, p0);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return log("getAutoCommit", () -> real.getAutoCommit());
    }

    @Override
    public void commit() throws SQLException {
        log("commit", () -> {
            real.commit();
            return null;
        });
    }

    @Override
    public void rollback() throws SQLException {
        log("rollback", () -> {
            real.rollback();
            return null;
        });
    }

    @Override
    public void close() throws SQLException {
        log("close", () -> {
            real.close();
            return null;
        });
    }

    @Override
    public boolean isClosed() throws SQLException {
        return log("isClosed", () -> real.isClosed());
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return log("getMetaData", () -> real.getMetaData());
    }

    @Override
    public void setReadOnly(boolean p0) throws SQLException {
        log("setReadOnly", () -> {
            real.setReadOnly(p0);
            return null;
        }, p0);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return log("isReadOnly", () -> real.isReadOnly());
    }

    @Override
    public void setCatalog(String p0) throws SQLException {
        log("setCatalog", () -> {
            real.setCatalog(p0);
            return null;
        }, p0);
    }

    @Override
    public String getCatalog() throws SQLException {
        return log("getCatalog", () -> real.getCatalog());
    }

    @Override
    public void setTransactionIsolation(int p0) throws SQLException {
        log("setTransactionIsolation", () -> {
            real.setTransactionIsolation(p0);
            return null;
        }, p0);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return log("getTransactionIsolation", () -> real.getTransactionIsolation());
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return log("getWarnings", () -> real.getWarnings());
    }

    @Override
    public void clearWarnings() throws SQLException {
        log("clearWarnings", () -> {
            real.clearWarnings();
            return null;
        });
    }

    @Override
    public Statement createStatement(int p0, int p1) throws SQLException {
        return log("createStatement", () -> wrap(real.createStatement(p0, p1), Statement.class), p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0, p1, p2), PreparedStatement.class), p0, p1, p2);
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(p0, p1, p2), CallableStatement.class), p0, p1, p2);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return log("getTypeMap", () -> real.getTypeMap());
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        log("setTypeMap", () -> {
            real.setTypeMap(p0);
            return null;
        }, p0);
    }

    @Override
    public void setHoldability(int p0) throws SQLException {
        log("setHoldability", () -> {
            real.setHoldability(p0);
            return null;
        }, p0);
    }

    @Override
    public int getHoldability() throws SQLException {
        return log("getHoldability", () -> real.getHoldability());
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return log("setSavepoint", () -> real.setSavepoint());
    }

    @Override
    public Savepoint setSavepoint(String p0) throws SQLException {
        return log("setSavepoint", () -> real.setSavepoint(p0), p0);
    }

    @Override
    public void rollback(Savepoint p0) throws SQLException {
        log("rollback", () -> {
            real.rollback(p0);
            return null;
        }, p0);
    }

    @Override
    public void releaseSavepoint(Savepoint p0) throws SQLException {
        log("releaseSavepoint", () -> {
            real.releaseSavepoint(p0);
            return null;
        }, p0);
    }

    @Override
    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        return log("createStatement", () -> wrap(real.createStatement(p0, p1, p2), Statement.class), p0, p1, p2);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0, p1, p2, p3), PreparedStatement.class), p0, p1, p2, p3);
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(p0, p1, p2, p3), CallableStatement.class), p0, p1, p2, p3);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0, p1), PreparedStatement.class), p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0, p1), PreparedStatement.class), p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(p0, p1), PreparedStatement.class), p0, p1);
    }

    @Override
    public Clob createClob() throws SQLException {
        return log("createClob", () -> real.createClob());
    }

    @Override
    public Blob createBlob() throws SQLException {
        return log("createBlob", () -> real.createBlob());
    }

    @Override
    public NClob createNClob() throws SQLException {
        return log("createNClob", () -> real.createNClob());
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return log("createSQLXML", () -> real.createSQLXML());
    }

    @Override
    public boolean isValid(int p0) throws SQLException {
        return log("isValid", () -> real.isValid(p0), p0);
    }

    @Override
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(" + Arrays.toString(new Object[]{p0, p1}) + ")");
        real.setClientInfo(p0, p1);
    }

    @Override
    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(" + Arrays.toString(new Object[]{p0}) + ")");
        real.setClientInfo(p0);
    }

    @Override
    public String getClientInfo(String p0) throws SQLException {
        return log("getClientInfo", () -> real.getClientInfo(p0), p0);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return log("getClientInfo", () -> real.getClientInfo());
    }

    @Override
    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        return log("createArrayOf", () -> real.createArrayOf(p0, p1), p0, p1);
    }

    @Override
    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        return log("createStruct", () -> real.createStruct(p0, p1), p0, p1);
    }

    @Override
    public void setSchema(String p0) throws SQLException {
        log("setSchema", () -> {
            real.setSchema(p0);
            return null;
        }, p0);
    }

    @Override
    public String getSchema() throws SQLException {
        return log("getSchema", () -> real.getSchema());
    }

    @Override
    public void abort(Executor p0) throws SQLException {
        log("abort", () -> {
            real.abort(p0);
            return null;
        }, p0);
    }

    @Override
    public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
        log("setNetworkTimeout", () -> {
            real.setNetworkTimeout(p0, p1);
            return null;
        }, p0, p1);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return log("getNetworkTimeout", () -> real.getNetworkTimeout());
    }

    @Override
    public void beginRequest() throws SQLException {
        log("beginRequest", () -> {
            real.beginRequest();
            return null;
        });
    }

    @Override
    public void endRequest() throws SQLException {
        log("endRequest", () -> {
            real.endRequest();
            return null;
        });
    }

    @Override
    public boolean setShardingKeyIfValid(ShardingKey p0, ShardingKey p1, int p2) throws SQLException {
        return log("setShardingKeyIfValid", () -> real.setShardingKeyIfValid(p0, p1, p2), p0, p1, p2);
    }

    @Override
    public boolean setShardingKeyIfValid(ShardingKey p0, int p1) throws SQLException {
        return log("setShardingKeyIfValid", () -> real.setShardingKeyIfValid(p0, p1), p0, p1);
    }

    @Override
    public void setShardingKey(ShardingKey p0, ShardingKey p1) throws SQLException {
        log("setShardingKey", () -> {
            real.setShardingKey(p0, p1);
            return null;
        }, p0, p1);
    }

    @Override
    public void setShardingKey(ShardingKey p0) throws SQLException {
        log("setShardingKey", () -> {
            real.setShardingKey(p0);
            return null;
        }, p0);
    }

}

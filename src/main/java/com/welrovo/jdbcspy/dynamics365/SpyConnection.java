/*
 * Forwards the Connection methods to the wrapped real connection, most of them through log, which
 * writes a line naming this connection, the method and its arguments, runs the call, then writes
 * "OK", "OK (result)" or, on failure, the SpyLogger's error line before rethrowing. Methods that
 * create statements pass the real statement through wrap, which returns a dynamic proxy that logs
 * each of its own calls under a name tied to this connection's id. All lines go to the single
 * SpyLogger given at construction, and ids come from one counter shared by every instance. The two
 * setClientInfo methods, unwrap and isWrapperFor do not go through log.
 */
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
    /**
     * Shared by every SpyConnection; holds the last id handed out, 0 before the first.
     */
    private static int nextId = 0;

    private final Connection real;
    private final SpyLogger logger;
    /**
     * Used in this connection's log name, Connection[id], and as the first part of each wrapped
     * statement's name.
     */
    private final int id;

    public SpyConnection(Connection real, SpyLogger logger) {
        this.real = real;
        this.logger = logger;
        // The lock is on the class because nextId is static; ++nextId pre-increments, so ids start
        // at 1 and no two instances get the same one.
        synchronized (SpyConnection.class) {
            this.id = ++nextId;
        }
    }

    /**
     * Lets a lambda throw SQLException, which a plain Supplier could not; void methods return null
     * from it so log writes a bare "OK".
     */
    private interface Call<T> {
        T run() throws SQLException;
    }

    /** Logs a call and its arguments, runs it, and logs its result or failure. */
    private <T> T log(String method, Call<T> call, Object... args) throws SQLException {
        // The leading newline leaves a blank line before each call. Arrays.toString gives the
        // argument list and every bracket in that text becomes a parenthesis, including any inside
        // argument values: a call with no arguments prints as "Connection[1].commit()" and
        // prepareStatement with "select 1" as "Connection[1].prepareStatement(select 1)". Array
        // arguments such as column indexes print as their type-and-hash text, since the conversion
        // is not deep.
        logger.println("\n" + this + "." + method + Arrays.toString(args).replace('[', '(').replace(']', ')'));
        try {
            T result = call.run();
            // The result's toString is logged; for a wrapped statement that is the proxy's name,
            // so the log links the creating call to the statement's later calls.
            logger.println(result == null ? "OK" : "OK (" + result + ")");
            return result;
        } catch (Throwable t) {
            throw logger.sqlException(t);
        }
    }

    /** A statement whose calls are logged. */
    private <T> T wrap(T statement, Class<T> iface) {
        // A name such as "PreparedStatement[2.12345678]": the interface's simple name, this
        // connection's id and the real statement's identity hash, so statements of one connection
        // can be told apart.
        String name = iface.getSimpleName() + "[" + id + "." + System.identityHashCode(statement) + "]";
        // The proxy implements only the requested interface, so extra methods of the driver's
        // statement class are not reachable through it.
        Object proxy = Proxy.newProxyInstance(SpyConnection.class.getClassLoader(), new Class<?>[]{iface}, (p, m, args) -> {
            // toString with no arguments answers the name without logging or reaching the
            // statement; log lines print the proxy through this.
            if (m.getName().equals("toString") && args == null) {
                return name;
            }
            // getConnection is answered with this spy connection, unlogged, so code that reaches
            // the connection through a statement keeps being logged instead of reaching the real
            // one.
            if (m.getName().equals("getConnection")) {
                return this;
            }
            // Unlike log, this keeps Arrays.toString's brackets inside the parentheses, e.g.
            // "Statement[1.99].executeQuery([select 1])"; a no-argument method, whose args is
            // null, prints "()".
            logger.println("\n" + name + "." + m.getName() + "(" + (args == null ? "" : Arrays.toString(args)) + ")");
            try {
                // Results, result sets included, come back unwrapped, so calls made on them are
                // not logged.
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
        // An interface this spy implements, such as Connection itself, unwraps to the spy rather
        // than the real connection; anything else is asked of the real connection without logging.
        return iface.isInstance(this) ? iface.cast(this) : real.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || real.isWrapperFor(iface);
    }

    @Override
    public Statement createStatement() throws SQLException {
        // The wrap happens inside the logged call, so a driver failure is logged before any proxy
        // exists and the OK line shows the new proxy's name.
        return log("createStatement", () -> wrap(real.createStatement(), Statement.class));
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql), PreparedStatement.class), sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(sql), CallableStatement.class), sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return log("nativeSQL", () -> real.nativeSQL(sql), sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // The boolean is boxed into the varargs array and logged as true or false.
        log("setAutoCommit", () -> {
            real.setAutoCommit(autoCommit);
            return null;
        }, autoCommit);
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
    public void setReadOnly(boolean readOnly) throws SQLException {
        log("setReadOnly", () -> {
            real.setReadOnly(readOnly);
            return null;
        }, readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return log("isReadOnly", () -> real.isReadOnly());
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        log("setCatalog", () -> {
            real.setCatalog(catalog);
            return null;
        }, catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return log("getCatalog", () -> real.getCatalog());
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        log("setTransactionIsolation", () -> {
            real.setTransactionIsolation(level);
            return null;
        }, level);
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
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // The extra arguments go both to the real call and to log, so the log line shows the
        // result-set type and concurrency as their int values.
        return log("createStatement", () -> wrap(real.createStatement(resultSetType, resultSetConcurrency), Statement.class), resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql, resultSetType, resultSetConcurrency), PreparedStatement.class), sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(sql, resultSetType, resultSetConcurrency), CallableStatement.class), sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return log("getTypeMap", () -> real.getTypeMap());
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        log("setTypeMap", () -> {
            real.setTypeMap(map);
            return null;
        }, map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        log("setHoldability", () -> {
            real.setHoldability(holdability);
            return null;
        }, holdability);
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
    public Savepoint setSavepoint(String name) throws SQLException {
        return log("setSavepoint", () -> real.setSavepoint(name), name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        log("rollback", () -> {
            real.rollback(savepoint);
            return null;
        }, savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        log("releaseSavepoint", () -> {
            real.releaseSavepoint(savepoint);
            return null;
        }, savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return log("createStatement", () -> wrap(real.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), Statement.class), resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), PreparedStatement.class), sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return log("prepareCall", () -> wrap(real.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), CallableStatement.class), sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql, autoGeneratedKeys), PreparedStatement.class), sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql, columnIndexes), PreparedStatement.class), sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return log("prepareStatement", () -> wrap(real.prepareStatement(sql, columnNames), PreparedStatement.class), sql, columnNames);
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
    public boolean isValid(int timeout) throws SQLException {
        return log("isValid", () -> real.isValid(timeout), timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The interface lets setClientInfo throw only SQLClientInfoException, so log, which may
        // throw any SQLException, cannot be used here: the call line is written directly, with the
        // arguments left in brackets, and no OK or error line follows.
        logger.println("\n" + this + ".setClientInfo(" + Arrays.toString(new Object[]{name, value}) + ")");
        real.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        logger.println("\n" + this + ".setClientInfo(" + Arrays.toString(new Object[]{properties}) + ")");
        real.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return log("getClientInfo", () -> real.getClientInfo(name), name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return log("getClientInfo", () -> real.getClientInfo());
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // The elements array is one vararg among others, so it is logged as its type-and-hash text
        // rather than its contents.
        return log("createArrayOf", () -> real.createArrayOf(typeName, elements), typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return log("createStruct", () -> real.createStruct(typeName, attributes), typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        log("setSchema", () -> {
            real.setSchema(schema);
            return null;
        }, schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return log("getSchema", () -> real.getSchema());
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        log("abort", () -> {
            real.abort(executor);
            return null;
        }, executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        log("setNetworkTimeout", () -> {
            real.setNetworkTimeout(executor, milliseconds);
            return null;
        }, executor, milliseconds);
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
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, ShardingKey superShardingKey, int timeout) throws SQLException {
        return log("setShardingKeyIfValid", () -> real.setShardingKeyIfValid(shardingKey, superShardingKey, timeout), shardingKey, superShardingKey, timeout);
    }

    @Override
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout) throws SQLException {
        return log("setShardingKeyIfValid", () -> real.setShardingKeyIfValid(shardingKey, timeout), shardingKey, timeout);
    }

    @Override
    public void setShardingKey(ShardingKey shardingKey, ShardingKey superShardingKey) throws SQLException {
        log("setShardingKey", () -> {
            real.setShardingKey(shardingKey, superShardingKey);
            return null;
        }, shardingKey, superShardingKey);
    }

    @Override
    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        log("setShardingKey", () -> {
            real.setShardingKey(shardingKey);
            return null;
        }, shardingKey);
    }

}

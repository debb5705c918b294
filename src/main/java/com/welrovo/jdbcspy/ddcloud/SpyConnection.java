/*
 * Logs JDBC calls through dynamic proxies: wrap puts a proxy around a connection, and invoke
 * writes each interface call with its arguments to the spy log, forwards it to the target, then
 * logs OK with the result or logs the failure. A result is wrapped only when the method's declared
 * return type is exactly one of the spied types, and that declared type becomes the proxy's
 * interface. Each wrapper carries the spied connection, so getConnection on a statement or
 * metadata object answers the proxy. Names such as Statement[3] come from a counter shared by all
 * handlers.
 */
package com.welrovo.jdbcspy.ddcloud;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spies on a connection: every call on it, and on the statements, result sets and metadata it
 * hands out, is written to the spy log with its arguments and outcome.
 */
public final class SpyConnection implements InvocationHandler
{
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * Entries are matched by equality with the declared return type, so their order does not
     * matter. Connection is not in the list, so a method returning Connection is not wrapped here.
     */
    private static final Class<?>[] SPIED = { CallableStatement.class, PreparedStatement.class, Statement.class, ResultSet.class, DatabaseMetaData.class };

    private final Object target;
    private final SpyLoggerForDataSource spyLogger;
    /** The spied connection that the objects of this one answer to getConnection (null for a connection). */
    private final Connection spiedConnection;
    private final String name;

    private SpyConnection(Object target, Class<?> type, SpyLoggerForDataSource spyLogger, Connection spiedConnection)
    {
        this.target = target;
        this.spyLogger = spyLogger;
        this.spiedConnection = spiedConnection;
        this.name = type.getSimpleName() + "[" + IDS.incrementAndGet() + "]";
    }

    /** The connection, spied on. */
    public static Connection wrap(Connection connection, SpyLoggerForDataSource spyLogger)
    {
        return (Connection) wrap(connection, Connection.class, spyLogger, null);
    }

    private static Object wrap(Object target, Class<?> type, SpyLoggerForDataSource spyLogger, Connection spiedConnection)
    {
        return Proxy.newProxyInstance(SpyConnection.class.getClassLoader(), new Class<?>[] { type }, new SpyConnection(target, type, spyLogger, spiedConnection));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // args is null for a call with no arguments, so this matches toString() and answers the
        // name without touching the target.
        if (method.getName().equals("toString") && args == null)
            return name;
        // Of Object's methods, proxies route only equals, hashCode and toString through invoke, so
        // only equals and hashCode reach this line. Both are answered from the proxy's identity.
        if (method.getDeclaringClass() == Object.class)
            return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
        if (method.getName().equals("getConnection") && spiedConnection != null)
            return spiedConnection;
        // Arguments print inside parentheses: deepToString of ["select 1", 5] gives [select 1, 5],
        // and the regex turns the outer brackets into (select 1, 5).
        spyLogger.println("\n" + name + "." + method.getName() + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
        Object result;
        try {
            result = method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            // The target's own exception is taken out of the reflection wrapper, logged, and
            // rethrown as an SQLException.
            throw spyLogger.sqlException(e.getCause());
        }
        // executeQuery declares ResultSet, so its result is wrapped, while getObject declares
        // Object and is not. A connection passes its proxy down, and nested objects pass on the
        // connection they were given.
        if (result != null && Arrays.asList(SPIED).contains(method.getReturnType()))
            result = wrap(result, method.getReturnType(), spyLogger, spiedConnection == null ? (Connection) proxy : spiedConnection);
        spyLogger.println(method.getReturnType() == void.class ? "OK" : "OK (" + result + ")");
        return result;
    }
}

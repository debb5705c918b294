/*
 * Logs JDBC calls through dynamic proxies: wrap puts a proxy around a connection, and invoke logs
 * each interface call with its arguments, forwards it to the target, then logs OK with the result
 * or logs the failure. Statements, result sets and metadata that are returned get wrapped in turn,
 * each with its own handler. Each such handler also keeps the spied connection, so getConnection
 * answers the proxy. Every handler is named by its interface's simple name and a number from a
 * shared counter, e.g. Connection[1], and that name is used for toString and in log lines.
 */
package com.welrovo.jdbcspy.autorest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spies on a connection: every call on it, and on the statements, result sets and metadata it
 * hands out, is logged with its arguments and outcome.
 */
public final class SpyConnection implements InvocationHandler {
	private static final AtomicInteger IDS = new AtomicInteger();
	/**
	 * Order matters here. The first entry that the method's return type can hold and that the
	 * result is an instance of wins, so CallableStatement and PreparedStatement must come before
	 * Statement.
	 */
	private static final Class<?>[] SPIED = {Connection.class, java.sql.CallableStatement.class,
			java.sql.PreparedStatement.class, Statement.class, ResultSet.class, DatabaseMetaData.class};

	private final Object target;
	private final Class<?> type;
	private final SpyLogger spyLogger;
	private final Connection spiedConnection;
	private final String name;

	private SpyConnection(Object target, Class<?> type, SpyLogger spyLogger, Connection spiedConnection) {
		this.target = target;
		this.type = type;
		this.spyLogger = spyLogger;
		this.spiedConnection = spiedConnection;
		this.name = type.getSimpleName() + "[" + IDS.incrementAndGet() + "]";
	}

	/** The connection, spied on. */
	public static Connection wrap(Connection connection, SpyLogger spyLogger) {
		return (Connection) wrap(connection, Connection.class, spyLogger, null);
	}

	private static Object wrap(Object target, Class<?> type, SpyLogger spyLogger, Connection spiedConnection) {
		SpyConnection handler = new SpyConnection(target, type, spyLogger, spiedConnection);
		return Proxy.newProxyInstance(SpyConnection.class.getClassLoader(), new Class<?>[] {type}, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// toString answers the handler's name without reaching the target or writing to the log.
		if (method.getName().equals("toString") && method.getParameterCount() == 0) {
			return name;
		}
		if (method.getDeclaringClass() == Object.class) {
			// equals compares proxies by identity, so a spy equals only itself. hashCode and any
			// other Object method go to the target.
			return method.getName().equals("equals") ? proxy == args[0] : method.invoke(target, args);
		}
		// Objects handed out by a spied connection answer that connection's proxy here, not the
		// real connection.
		if (method.getName().equals("getConnection") && spiedConnection != null) {
			return spiedConnection;
		}
		// Arguments print inside parentheses: deepToString of ["select 1", 5] gives [select 1, 5],
		// and the regex turns the outer brackets into (select 1, 5).
		spyLogger.println("\n" + name + "." + method.getName() + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)")));
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The target's own exception is taken out of the reflection wrapper, logged, and
			// rethrown as an SQLException.
			throw spyLogger.sqlException(e.getCause());
		}
		if (result != null) {
			for (Class<?> spied : SPIED) {
				// Methods declared to return Object, such as getObject, are never wrapped, even
				// when the value is a ResultSet.
				if (method.getReturnType().isAssignableFrom(spied) && spied.isInstance(result) && method.getReturnType() != Object.class) {
					// A connection passes its own proxy down, and anything else passes on the
					// connection it was given. Nested result sets therefore still report the
					// original spied connection.
					result = wrap(result, spied, spyLogger, type == Connection.class ? (Connection) proxy : spiedConnection);
					break;
				}
			}
		}
		spyLogger.println(method.getReturnType() == void.class ? "OK" : "OK (" + result + ")");
		return result;
	}
}

/*
 * Declares a factory that the driver's base layer uses to obtain its connection, statement,
 * result, cursor, metadata and error objects without naming concrete classes. Some methods build
 * driver-side objects from a BaseConnection; others wrap raw java.sql objects in the jdbcx wrapper
 * types tied to a BaseConnectionWrapper. Every member is abstract, so each implementation decides
 * which classes are created.
 */
package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbcx.db2.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.db2.base.BasePooledConnection;
import com.welrovo.jdbcx.db2.base.CallableStatementWrapper;
import com.welrovo.jdbcx.db2.base.DatabaseMetaDataWrapper;
import com.welrovo.jdbcx.db2.base.PooledCommand;
import com.welrovo.jdbcx.db2.base.PooledResultHandle;
import com.welrovo.jdbcx.db2.base.PreparedStatementWrapper;
import com.welrovo.jdbcx.db2.base.ResultSetWrapper;
import com.welrovo.jdbcx.db2.base.StatementWrapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BaseClassCreator {

	/**
	 * Interface fields are implicitly public static final; the marker comment tells
	 * string-externalization tooling to skip this literal.
	 */
	public final static String revision = "$Revision$"; //$NON-NLS-1$

	public BaseConnection getConnection();

	public PooledResultHandle createResultHandle(PooledCommand cmd, BaseConnection conn) throws SQLException;

	/**
	 * The three int arguments follow the order of JDBC's Connection.prepareStatement(sql, type,
	 * concurrency, holdability).
	 */
	public StatementSpec prepareStatementSpec(BaseConnection connection, String sql, int rsType, int rsConcurrency, int rsHoldability) throws SQLException;

	public ResultHandle bindStatement(StatementSpec spec, ConnectionOptions connOpts);

	public WrappedConnection wrapConnection(Connection connection);

	public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection connection, MetaDataOptions opts) throws SQLException;

	public MetaDataResult wrapResult(ResultOptions opts);

	/**
	 * The boolean and the column-name array take the place of JDBC's separate generated-key
	 * overloads in a single method.
	 */
	public BasePreparedStatement createPreparedStatement(BaseConnection connection, String sql, int rsType, int rsConcurrency, int rsHoldability, boolean returnGeneratedKeys, StatementOptions opts,
			String[] generatedColumnNames) throws SQLException;

	public PreparedHandle createPreparedHandle(BasePreparedStatement statement, ConnectionOptions connOpts);

	public CursorHandle createCursor(StatementSettings settings, StatementOptions opts, CursorOptions curOpts) throws SQLException;

	public ErrorWrapper createErrorWrapper(Object obj, BaseExceptions ex);

	public StatementSettings createSettings(BaseConnection connection, int rsType, int rsConcurrency, int rsHoldability) throws SQLException;

	/**
	 * Each wrapper factory below receives the connection wrapper as well as the raw JDBC object,
	 * so a wrapped object can be linked to its wrapped connection.
	 */
	public CallableStatementWrapper createCallableWrapper(BaseConnectionWrapper connection, CallableStatement statement);

	public BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions ex);

	public DatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connection);

	public BasePooledConnection createPooledConnection(BaseConnection connection);

	public PreparedStatementWrapper createPreparedWrapper(BaseConnectionWrapper connection, PreparedStatement statement);

	/**
	 * Unlike createRowWrapper, this variant is also given the statement wrapper that produced the
	 * result set.
	 */
	public ResultSetWrapper createResultSetWrapper(StatementWrapper statement, ResultSet resultSet, BaseConnectionWrapper connection) throws SQLException;

	public ResultSetWrapper createRowWrapper(ResultSet resultSet, BaseConnectionWrapper connection) throws SQLException;

	public StatementWrapper createStatementWrapper(BaseConnectionWrapper connection, Statement statement);

	public BaseExceptions createException(String message) throws SQLException;

	/**
	 * The throwNow flag is passed to the implementation along with the messages, and the method is
	 * declared to throw SQLException.
	 */
	public BaseExceptions createExceptionFromMessages(BaseMessages msgs, boolean throwNow) throws SQLException;
}

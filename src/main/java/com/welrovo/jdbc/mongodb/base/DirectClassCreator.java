/*
 * Builds each driver object by calling its constructor directly with the arguments the caller
 * passes, so every returned object is fully set up and any exception from a constructor reaches
 * the caller instead of yielding null. BaseDriverFactory installs it as classCreator when the
 * system property ELLEFEN.includeFinalizers equals false, ignoring case. Three methods,
 * createPreparedStatement, createBatch and createCursorSpec, choose a failover subclass whenever
 * the connection's failoverMode is not zero; the rest map one to one onto a constructor.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbcx.mongodb.base.AbstractWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.mongodb.base.BasePooledConnection;
import com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper;
import com.welrovo.jdbcx.mongodb.base.CallableStatementWrapper;
import com.welrovo.jdbcx.mongodb.base.MongoConnection;
import com.welrovo.jdbcx.mongodb.base.PreparedStatementWrapper;
import com.welrovo.jdbcx.mongodb.base.XAConnectionSource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class creates class instances directly through their constructors.
 * 
 */
public class DirectClassCreator implements BaseClassCreator {

	private static String footprint = "$Revision$";

	@Override
	public BaseConnection getConnection() {
		// BaseDriverFactory.createConnection then sets implConnection, attaches it and sets
		// driverName on the connection returned here.
		return new BaseConnection();
	}

	@Override
	public MongoConnection createStatementHandle(XAConnectionSource handle,
			BaseConnection connection) throws SQLException {
		// Both arguments go straight to the MongoConnection constructor; the reflective creator
		// instead passes them later through init.
		return new MongoConnection(handle, connection);
	}

	@Override
	public CallableStatementImpl createPreparedSpec(BaseConnection connection, String sql,
			int scrollType, int concurrency, int holdability)
			throws SQLException {
		// This method does not check scroll type, concurrency or holdability before passing them
		// on.
		return new CallableStatementImpl(connection, sql, scrollType, concurrency,
				holdability);
	}

	@Override
	public Jdbc4Statement bindQuery(
			CallableStatementImpl preparedStatement, StatementCache cache) {
		return new Jdbc4Statement(preparedStatement, cache);
	}

	@Override
	public CallbleStatementBase wrapConnection(Connection connection) {
		// Wraps any java.sql.Connection, not only a BaseConnection, in a CallbleStatementBase.
		return new CallbleStatementBase(connection);
	}

	@Override
	public BaseDatabaseMetaData createDatabaseMetaData(BaseConnection connection,
			ColumnMap metaDataMap) throws SQLException {
		return new BaseDatabaseMetaData(connection, metaDataMap);
	}

	@Override
	public ParameterMetaDataImpl wrapResult(RowBuffer paramSet) {
		return new ParameterMetaDataImpl(paramSet);
	}

	@Override
	public BasePreparedStatement createPreparedStatement(BaseConnection connection,
			String sql, int scrollType, int concurrency, int holdability,
			boolean forProcedure, ColumnList cursorDesc,
			String[] transformedClauses) throws SQLException {
		// Only a failoverMode of exactly 0 gives the plain statement; any other value, negative
		// ones included, gives FailoverPreparedStatement with the same eight arguments.
		if (connection.failoverMode == 0) {
			return new BasePreparedStatement(connection, sql, scrollType, concurrency, holdability, forProcedure, cursorDesc, transformedClauses);
		} else {
			return new FailoverPreparedStatement(connection, sql, scrollType, concurrency, holdability, forProcedure, cursorDesc, transformedClauses);
		}
	}

	@Override
	public StreamCapableStatement createParameterBinder(
			BasePreparedStatement preparedStatement, StatementCache cache) {
		return new StreamCapableStatement(preparedStatement, cache);
	}

	@Override
	public BaseResultSet createBatch(BaseStatement statement,
			ColumnList cursorDesc, AbstractResultSet cursorResult)
			throws SQLException {
		// The mode is read through statement.connection, so the statement must already hold its
		// connection; for example mode 2 yields a FailoverResultSet over the same cursor
		// description and result.
		if (statement.connection.failoverMode == 0) {
			return new BaseResultSet(statement, cursorDesc, cursorResult);
		} else {
			return new FailoverResultSet(statement, cursorDesc, cursorResult);
		}
	}

	@Override
	public BaseResultSetMetaData wrapException(Object cursorDesc,
			BaseExceptions exceptionsInstance) {
		return new BaseResultSetMetaData(cursorDesc, exceptionsInstance);
	}

	@Override
	public BaseStatement createCursorSpec(BaseConnection connection, int scrollType,
			int concurrency, int holdability) throws SQLException {
		// Failover connections get CheckedStatement here, built with the same four arguments as
		// the plain statement.
		if (connection.failoverMode == 0) {
			return new BaseStatement(connection, scrollType, concurrency, holdability);
		} else {
			return new CheckedStatement(connection, scrollType, concurrency, holdability);
		}
	}

	@Override
	public CallableStatementWrapper createCallableWrapper(
			BaseConnectionWrapper wrappedConnection, CallableStatement callableStatement) {
		return new CallableStatementWrapper(wrappedConnection,
				callableStatement);
	}

	@Override
	public BaseConnectionWrapper wrapPooledConnection(BasePooledConnection pooledConnection,
			BaseExceptions pooledConnectionExceptions) {
		return new BaseConnectionWrapper(pooledConnection,
				pooledConnectionExceptions);
	}

	@Override
	public AbstractWrapper wrapMetaData(DatabaseMetaData databaseMetaData,
			BaseConnectionWrapper wrappedConnection) {
		return new AbstractWrapper(databaseMetaData, wrappedConnection);
	}

	@Override
	public BasePooledConnection createPooledConnection(BaseConnection connection) {
		return new BasePooledConnection(connection);
	}

	@Override
	public PreparedStatementWrapper wrapPreparedStatement(
			BaseConnectionWrapper wrapperConnection,
			PreparedStatement preparedStatement) {
		return new PreparedStatementWrapper(wrapperConnection, preparedStatement);
	}

	@Override
	public BaseResultSetWrapper wrapResultSetWithSource(
			BaseStatementWrapper statementWrapper, ResultSet preparedStatement,
			BaseConnectionWrapper wrapperConnection) throws SQLException {
		return new BaseResultSetWrapper(statementWrapper, preparedStatement,
				wrapperConnection);
	}

	@Override
	public BaseResultSetWrapper wrapResultSet(ResultSet preparedStatement,
			BaseConnectionWrapper wrapperConnection) throws SQLException {
		// Unlike wrapResultSetWithSource, no statement wrapper is given, so the result set wrapper
		// is built from the connection wrapper alone.
		return new BaseResultSetWrapper(preparedStatement, wrapperConnection);
	}

	@Override
	public BaseStatementWrapper wrapStatement(BaseConnectionWrapper wrapperConnection,
			java.sql.Statement statement) {
		return new BaseStatementWrapper(wrapperConnection, statement);
	}

	@Override
	public BaseExceptions createException(String poolName) throws SQLException {
		// createException and createMessageException both build BaseExceptions, one from a pool
		// name and one from a message set plus the flag b, passed on as is.
		return new BaseExceptions(poolName);
	}

	@Override
	public BaseExceptions createMessageException(BaseMessages messagesInstance, boolean b)
			throws SQLException {
		return new BaseExceptions(messagesInstance, b);
	}
}

/*
 * Builds each driver object by loading a class whose fully qualified name sits in a static string
 * field, creating it through its no-argument constructor, and then handing over the arguments
 * through an init or initialize call. Each call runs Class.forName again; nothing is cached. Any
 * exception while loading, instantiating or casting is swallowed and the method returns null, so
 * callers must expect null. Methods that call init inside the try also swallow init's exceptions
 * and return the object as it stood; those calling init after the try, behind a null check, let
 * init's exceptions reach the caller.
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
 * This class creates class instances by names using reflection.
 * 
 */
public class ReflectiveClassCreator implements BaseClassCreator {

	private static String footprint = "$Revision$";

	/**
	 * Each target class name is resolved by Class.forName only when a creation method runs, so a
	 * missing class surfaces just as a null result from that method.
	 */
	private static String statementWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper40";
	private static String callableStatementClass = "com.welrovo.jdbc.mongodb.base.BaseCallableStatement40";
	private static String callableStatementPoolableClass = "com.welrovo.jdbc.mongodb.base.BaseCallableStatementPoolable40";
	private static String callbleStatementClass = "com.welrovo.jdbc.mongodb.base.BaseCallbleStatement40";
	private static String connectionClass = "com.welrovo.jdbc.mongodb.base.BaseConnection40";
	private static String databaseMetaDataClass = "com.welrovo.jdbc.mongodb.base.BaseDatabaseMetaData40";
	private static String parameterMetaDataClass = "com.welrovo.jdbc.mongodb.base.BaseParameterMetaData40";
	private static String preparedStatementClass = "com.welrovo.jdbc.mongodb.base.BasePreparedStatement40";
	private static String xaConnectionClass = "com.welrovo.jdbcx.mongodb.base.BaseXAConnection40";
	
	private static String preparedStatementWrapperClass = "com.welrovo.jdbcx.mongodb.base.BasePreparedStatementWrapper40";
	/**
	 * Both wrapResultSetWithSource and wrapResultSet use resultSetWrapperClass; they differ only
	 * in which initialize overload they call.
	 */
	private static String resultSetWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper40";

	private static String pooledConnectionClass = "com.welrovo.jdbcx.mongodb.base.BasePooledConnection40";
	private static String databaseMetaDataWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseDatabaseMetaDataWrapper40";
	
	private static String connectionWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseConnectionWrapper40";
	private static String callableStatementWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseCallableStatementWrapper40";

	private static String statementClass = "com.welrovo.jdbc.mongodb.base.BaseStatement40";
	private static String resultSetMetaDataClass = "com.welrovo.jdbc.mongodb.base.BaseResultSetMetaData40";
	private static String resultSetClass = "com.welrovo.jdbc.mongodb.base.BaseResultSet40";
	private static String preparedStatementPoolableClass = "com.welrovo.jdbc.mongodb.base.BasePreparedStatementPoolable40";
	/**
	 * exceptionsClass serves both createException and createMessageException.
	 */
	private static String exceptionsClass = "com.welrovo.jdbc.mongodb.base.BaseExceptions40";
	/**
	 * The three ForFailover names replace statementClass, preparedStatementClass and
	 * resultSetClass when a connection's failoverMode is not zero.
	 */
	private static String failoverStatementClass = "com.welrovo.jdbc.mongodb.base.BaseStatement40ForFailover";
	private static String failoverPreparedStatementClass = "com.welrovo.jdbc.mongodb.base.BasePreparedStatement40ForFailover";
	private static String failoverResultSetClass = "com.welrovo.jdbc.mongodb.base.BaseResultSet40ForFailover";


	@Override
	public BaseConnection getConnection() {
		BaseConnection connection = null;

		try {
			// Unlike the other methods, no init call follows: the instance is returned as its
			// no-argument constructor left it.
			connection = (BaseConnection) Class.forName(connectionClass).newInstance();
		} catch (Exception e) {
			// Okay to ignore
		}
		// Null comes back when the class is missing, cannot be instantiated or is not a
		// BaseConnection, because the cast failure is caught too.
		return connection;
	}

	@Override
	public MongoConnection createStatementHandle(XAConnectionSource handle,
			BaseConnection connectionBase) throws SQLException {
		MongoConnection connection = null;

		try {
			connection = (MongoConnection) Class.forName(xaConnectionClass)
					.newInstance();
		} catch (Exception e) {
			// Okay to ignore
		}

		// init runs outside the try, so a SQLException from it reaches the caller, while a failed
		// load only leaves connection null and skips init.
		if (connection != null) {
			connection.init(handle, connectionBase);
		}

		return connection;
	}

	@Override
	public CallableStatementImpl createPreparedSpec(BaseConnection connectionBase,
			String sql, int scrollType, int concurrency, int holdability)
			throws SQLException {
		CallableStatementImpl preparedStatement = null;

		try {
			// A class that is not a CallableStatementImpl makes the cast throw, which is caught
			// and leaves null.
			preparedStatement = (CallableStatementImpl) Class.forName(
					callableStatementClass).newInstance();
		} catch (Exception e) {
			// Okay to ignore
		}

		// Same split as createStatementHandle: load failures give null, init failures propagate.
		if (preparedStatement != null) {
			preparedStatement.init(connectionBase, sql, scrollType,
					concurrency, holdability);
		}
		return preparedStatement;
	}

	@Override
	public Jdbc4Statement bindQuery(
			CallableStatementImpl preparedStatement, StatementCache cache) {
		Jdbc4Statement callableStatementPoolable = null;

		try {
			callableStatementPoolable = (Jdbc4Statement) Class.forName(
					callableStatementPoolableClass).newInstance();
		} catch (Exception e) {
			// Okay to ignore
		}

		// bindQuery declares no checked exception, so only unchecked exceptions from init can
		// escape here.
		if (callableStatementPoolable != null) {
			callableStatementPoolable.init(preparedStatement, cache);
		}
		return callableStatementPoolable;
	}

	@Override
	public CallbleStatementBase wrapConnection(Connection connection) {
		CallbleStatementBase callable = null;

		try {
			callable = (CallbleStatementBase) Class.forName(callbleStatementClass)
					.newInstance();
			// init sits inside the try, so if it throws, the catch swallows that too and the
			// already assigned instance is returned even though init did not finish.
			callable.init(connection);
		} catch (Exception e) {
			// Okay to ignore
		}

		return callable;
	}

	@Override
	public BaseDatabaseMetaData createDatabaseMetaData(
			BaseConnection connectionBase, ColumnMap metaDataMap) {
		BaseDatabaseMetaData databaseMetaData = null;
		try {
			databaseMetaData = (BaseDatabaseMetaData) Class.forName(
					databaseMetaDataClass).newInstance();
			// No throws clause is needed here, since init runs inside the try and every exception
			// is caught.
			databaseMetaData.init(connectionBase, metaDataMap);
		} catch (Exception e) {
			// Okay to ignore
		}
		return databaseMetaData;
	}

	@Override
	public ParameterMetaDataImpl wrapResult(RowBuffer paramSet) {
		ParameterMetaDataImpl parameterMetaData = null;

		try {
			parameterMetaData = (ParameterMetaDataImpl) Class.forName(parameterMetaDataClass).newInstance();
			// The parameter set is handed over through setParamSet rather than an init method.
			parameterMetaData.setParamSet(paramSet);
		} catch (Exception e) {
			// Okay to ignore
		}
		return parameterMetaData;
	}

	@Override
	public BasePreparedStatement createPreparedStatement(BaseConnection connection,
			String sql, int scrollType, int concurrency, int holdability,
			boolean forPrepare, ColumnList columnList,
			String[] transformedClauses) throws SQLException {
		BasePreparedStatement preparedStatement = null;
		try {
			// Example: failoverMode 0 loads BasePreparedStatement40, any other value
			// BasePreparedStatement40ForFailover; both then get the same initialize call.
			if (connection.failoverMode == 0) {
				preparedStatement = (BasePreparedStatement) Class.forName(preparedStatementClass).newInstance();
			} else {
				preparedStatement = (BasePreparedStatement) Class.forName(failoverPreparedStatementClass).newInstance();
			}
		} catch (Exception e) {
			// Okay to ignore
		}

		if (preparedStatement != null) {
			preparedStatement.initialize(connection, sql, scrollType,
					concurrency, holdability, forPrepare, columnList,
					transformedClauses);
		}
		return preparedStatement;
	}

	@Override
	public StreamCapableStatement createParameterBinder(
			BasePreparedStatement preparedStatement, StatementCache cache) {
		StreamCapableStatement statement = null;

		try {
			statement = (StreamCapableStatement) Class.forName(
					preparedStatementPoolableClass).newInstance();
			// init runs inside the try, so a poolable statement whose init failed is still
			// returned rather than null.
			statement.init(preparedStatement, cache);
		} catch (Exception e) {
			// Okay to ignore
		}
		return statement;
	}

	@Override
	public BaseResultSet createBatch(BaseStatement statement,
			ColumnList cursorDesc, AbstractResultSet cursorResult)
			throws SQLException {
		BaseResultSet resultSet = null;

		try {
			// The failover check goes through statement.connection; if the statement or its
			// connection is null, the NullPointerException is swallowed like a load failure and
			// null is returned.
			if (statement.connection.failoverMode == 0) {
				resultSet = (BaseResultSet) Class.forName(resultSetClass).newInstance();
			} else {
				resultSet = (BaseResultSet) Class.forName(failoverResultSetClass).newInstance();
			}
		} catch (Exception e) {
			// Okay to ignore
		}

		if (resultSet != null) {
			// initFromStatement, not init, receives the statement, description and cursor result.
			resultSet.initFromStatement(statement, cursorDesc, cursorResult);
		}
		return resultSet;
	}

	@Override
	public BaseResultSetMetaData wrapException(Object cursorDesc,
			BaseExceptions exceptionsInstance) {
		BaseResultSetMetaData metaData = null;

		try {
			metaData = (BaseResultSetMetaData) Class.forName(
					resultSetMetaDataClass).newInstance();
			// The cursor description is typed as Object, so any value is accepted here and handed
			// to init unchanged.
			metaData.init(cursorDesc, exceptionsInstance);
		} catch (Exception e) {
			// Okay to ignore
		}
		return metaData;
	}

	@Override
	public BaseStatement createCursorSpec(BaseConnection connectionBase, int scrollType,
			int concurrency, int holdability) throws SQLException {
		BaseStatement statement = null;

		try {
			// failoverMode 0 loads statementClass, anything else failoverStatementClass; a null
			// connectionBase throws inside the try and yields null.
			if (connectionBase.failoverMode == 0) {
				statement = (BaseStatement) Class.forName(statementClass).newInstance();
			} else {
				statement = (BaseStatement) Class.forName(failoverStatementClass).newInstance();
			}
		} catch (Exception e) {
			// Okay to ignore
		}

		if (statement != null) {
			// The trailing false is fixed here; callers of createCursorSpec cannot choose it.
			statement.initialize(connectionBase, scrollType, concurrency,
					holdability, false);
		}
		return statement;
	}

	@Override
	public CallableStatementWrapper createCallableWrapper(
			BaseConnectionWrapper wrappedConnection, CallableStatement callableStatement) {
		CallableStatementWrapper preparedStatement = null;

		try {
			preparedStatement = (CallableStatementWrapper) Class.forName(
					callableStatementWrapperClass).newInstance();
			preparedStatement.init(wrappedConnection, callableStatement);
		} catch (Exception e) {
			// Okay to ignore
		}
		return preparedStatement;
	}

	@Override
	public BaseConnectionWrapper wrapPooledConnection(BasePooledConnection pooledConnection,
			BaseExceptions pooledConnectionExceptions) {
		BaseConnectionWrapper wrappedConnection = null;

		try {
			wrappedConnection = (BaseConnectionWrapper) Class.forName(
					connectionWrapperClass).newInstance();
			wrappedConnection.init(pooledConnection,
					pooledConnectionExceptions);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrappedConnection;
	}

	@Override
	public AbstractWrapper wrapMetaData(DatabaseMetaData databaseMetaData,
			BaseConnectionWrapper wrappedConnection) {
		AbstractWrapper wrappedMetaData = null;

		try {
			wrappedMetaData = (AbstractWrapper) Class.forName(
					databaseMetaDataWrapperClass).newInstance();
			// The metadata and connection wrapper arrive through init on an instance of
			// databaseMetaDataWrapperClass.
			wrappedMetaData.init(databaseMetaData, wrappedConnection);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrappedMetaData;
	}

	@Override
	public BasePooledConnection createPooledConnection(BaseConnection connection) {
		BasePooledConnection pooledConnection = null;

		try {
			pooledConnection = (BasePooledConnection) Class.forName(
					pooledConnectionClass).newInstance();
			// createPooledConnection has no throws clause; init failures are swallowed and the
			// instance returned.
			pooledConnection.init(connection);
		} catch (Exception e) {
			// Okay to ignore
		}
		return pooledConnection;
	}

	@Override
	public PreparedStatementWrapper wrapPreparedStatement(
			BaseConnectionWrapper wrapperConnection,
			PreparedStatement preparedStatement) {
		PreparedStatementWrapper wrappedPrepared = null;
		try {
			wrappedPrepared = (PreparedStatementWrapper) Class.forName(
					preparedStatementWrapperClass).newInstance();
			// Prepared statement, result set and statement wrappers are set up through initialize
			// rather than init.
			wrappedPrepared.initialize(wrapperConnection, preparedStatement);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrappedPrepared;
	}

	@Override
	public BaseResultSetWrapper wrapResultSetWithSource(
			BaseStatementWrapper statementWrapper, ResultSet preparedStatement,
			BaseConnectionWrapper wrapperConnection) throws SQLException {
		BaseResultSetWrapper wrappedPrepared = null;
		try {
			wrappedPrepared = (BaseResultSetWrapper) Class.forName(
					resultSetWrapperClass).newInstance();
			// Here the statement wrapper is passed too; wrapResultSet calls the two-argument
			// initialize on the same class.
			wrappedPrepared.initialize(statementWrapper, preparedStatement,
					wrapperConnection);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrappedPrepared;
	}

	@Override
	public BaseResultSetWrapper wrapResultSet(ResultSet preparedStatement,
			BaseConnectionWrapper wrapperConnection) throws SQLException {
		BaseResultSetWrapper wrappedPrepared = null;
		try {
			wrappedPrepared = (BaseResultSetWrapper) Class.forName(
					resultSetWrapperClass).newInstance();
			wrappedPrepared.initialize(preparedStatement, wrapperConnection);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrappedPrepared;
	}

	@Override
	public BaseStatementWrapper wrapStatement(BaseConnectionWrapper wrapperConnection,
			java.sql.Statement statement) {
		BaseStatementWrapper wrapperStatement = null;
		try {
			wrapperStatement = (BaseStatementWrapper) Class.forName(
					statementWrapperClass).newInstance();
			// Statement wrappers follow the in-try pattern, so a null result only means the class
			// failed to load, instantiate or cast.
			wrapperStatement.initialize(wrapperConnection, statement);
		} catch (Exception e) {
			// Okay to ignore
		}
		return wrapperStatement;
	}

	@Override
	public BaseExceptions createException(String poolName) throws SQLException {
		BaseExceptions baseException = null;

		try {
			baseException = (BaseExceptions) Class.forName(
					exceptionsClass).newInstance();
		} catch (Exception e) {
			// Okay to ignore
		}
		if (baseException != null) {
			// A SQLException from init propagates here, unlike in createMessageException, where
			// setMessages runs inside the try.
			baseException.init(poolName);
		}
		return baseException;
	}

	@Override
	public BaseExceptions createMessageException(BaseMessages messagesInstance, boolean b) {
		BaseExceptions baseException = null;

		try {
			baseException = (BaseExceptions) Class.forName(
					exceptionsClass).newInstance();
			baseException.setMessages(messagesInstance, b);
		} catch (Exception e) {
			// Okay to ignore
		}
		return baseException;
	}
}

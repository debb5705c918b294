/*
 * Declares, with no state or method bodies, the methods that build the driver's JDBC objects, so
 * code holding an implementation never names a concrete class. Objects chain through it: a
 * BaseConnection feeds createPooledConnection, the pooled connection feeds
 * createConnectionWrapper, and that BaseConnectionWrapper is passed to the methods that wrap
 * statements, metadata and result sets. The statement, metadata and pooled-connection wrapper
 * factories declare no SQLException.
 */
package com.welrovo.jdbc.ddcloud.base;

import com.welrovo.jdbcx.ddcloud.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.ddcloud.base.BasePooledConnection;
import com.welrovo.jdbcx.ddcloud.base.ConnectionResource;
import com.welrovo.jdbcx.ddcloud.base.ResourceProvider;
import com.welrovo.jdbcx.ddcloud.base.WrappedCallableStatement;
import com.welrovo.jdbcx.ddcloud.base.WrappedDatabaseMetaData;
import com.welrovo.jdbcx.ddcloud.base.WrappedPreparedStatement;
import com.welrovo.jdbcx.ddcloud.base.WrappedResultSet;
import com.welrovo.jdbcx.ddcloud.base.WrappedStatement;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Factory for the driver's connection, statement, metadata and wrapper objects.
 */
public abstract interface BaseClassCreator
{
  /**
   * Implicitly public static final, so every implementing class inherits this same constant.
   */
  public static final String revision = "$Revision$";
  
  /**
   * Takes no argument, so an implementation returns a connection from its own state.
   */
  public abstract BaseConnection getConnection();
  
  public abstract ConnectionResource createConnectionSource(ResourceProvider provider, BaseConnection connection) throws SQLException;
  
  /**
   * The three ints are the JDBC result-set type, concurrency and holdability, also taken by
   * createPreparedStatement and createStatementWrapper.
   */
  public abstract ResultSetRequest createResultSetRequest(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
  
  public abstract ResultSetCallback createResultSetCallback(ResultSetRequest request, StatementOptions options);
  
  public abstract ConnectionSource createConnectionSourceFrom(Connection connection);
  
  public abstract BaseDatabaseMetaData createDatabaseMetaData(BaseConnection connection, ConnectionSettings settings) throws SQLException;
  
  public abstract CallableHandle createStatementSpec(Row row);
  
  /**
   * Beyond the result-set settings, it takes the key-related arguments returnKeys, columns and
   * keyColumnNames.
   */
  public abstract BasePreparedStatement createPreparedStatement(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean returnKeys, ColumnSet columns, String[] keyColumnNames) throws SQLException;
  
  public abstract BatchHandle createBatchHandle(BasePreparedStatement statement, StatementOptions options);
  
  /**
   * Despite its name, returns a ResultSetWrapper built from an existing ParameterBinder, column
   * set and exception factory.
   */
  public abstract ResultSetWrapper createParameterBinder(ParameterBinder binder, ColumnSet columns, ExceptionFactory exceptionFactory) throws SQLException;
  
  public abstract ErrorWrapper createErrorWrapper(Object source, BaseExceptions exceptions);
  
  /**
   * Despite its name, returns a ParameterBinder, the type createParameterBinder consumes.
   */
  public abstract ParameterBinder createStatementWrapper(BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
  
  /**
   * Pairs a JDBC CallableStatement with its connection wrapper; createPreparedHandle and
   * createStatementHandle do the same for the other statement kinds.
   */
  public abstract WrappedCallableStatement createCallableHandle(BaseConnectionWrapper connectionWrapper, CallableStatement statement);
  
  public abstract BaseConnectionWrapper createConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions);
  
  public abstract WrappedDatabaseMetaData createMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper);
  
  public abstract BasePooledConnection createPooledConnection(BaseConnection connection);
  
  public abstract WrappedPreparedStatement createPreparedHandle(BaseConnectionWrapper connectionWrapper, PreparedStatement statement);
  
  /**
   * Unlike createResultSetWrapperFor, this variant also receives the WrappedStatement that
   * produced the result set.
   */
  public abstract WrappedResultSet createResultSetWrapper(WrappedStatement statement, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException;
  
  public abstract WrappedResultSet createResultSetWrapperFor(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException;
  
  public abstract WrappedStatement createStatementHandle(BaseConnectionWrapper connectionWrapper, Statement statement);
  
  public abstract BaseExceptions createExceptionsFromMessage(String message) throws SQLException;
  
  /**
   * Takes prepared messages and an enabled flag, whereas createExceptionsFromMessage starts from a
   * single message string.
   */
  public abstract BaseExceptions createExceptions(BaseMessages messages, boolean enabled) throws SQLException;
}

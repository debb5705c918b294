/*
 * Declares the factory through which the base driver obtains its connection, metadata, exception
 * and statement objects, and, after the WRAPPER marker, the objects that wrap pooled connections
 * and the statements, metadata and result sets reached through them. Each method receives the
 * objects the new one is bound to, usually the owning connection or connection wrapper, and
 * returns the created instance, so implementations choose the concrete classes. Methods that can
 * fail declare SQLException.
 */
package com.welrovo.jdbc.postgresql.base;

import com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.postgresql.base.BasePooledConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BaseClassCreator
{

	public static final String revision = "$Revision$";
	
	public com.welrovo.jdbc.postgresql.base.BaseConnection getConnection();
	
	public o b(Connection connection);
	
	public com.welrovo.jdbc.postgresql.base.BaseDatabaseMetaData createDatabaseMetaData(com.welrovo.jdbc.postgresql.base.BaseConnection conn, ee info) throws SQLException ;
	
	public fd a(ff metadata);

	/**
	 * Builds an exception object from a single message; the next method starts from a BaseMessages
	 * set instead.
	 */
	public com.welrovo.jdbc.postgresql.base.BaseExceptions createException(String message) throws SQLException;
	
    public com.welrovo.jdbc.postgresql.base.BaseExceptions createExceptionFromMessages(BaseMessages messages, boolean includeStandard) throws SQLException;
	
	public com.welrovo.jdbc.postgresql.base.fl a(gs s, af q, ef xa) throws SQLException ;
	
	/**
	 * resultTypeint, concurrency and holdability take the int codes JDBC defines for result-set
	 * type, concurrency and holdability.
	 */
	com.welrovo.jdbc.postgresql.base.BasePreparedStatement createPreparedStatement(com.welrovo.jdbc.postgresql.base.BaseConnection conn, String ps, int resultTypeint, int concurrency, int holdability, boolean forReturnKeyOnly, af function, String[] key1Array) throws SQLException;
	
    fh a(com.welrovo.jdbc.postgresql.base.BasePreparedStatement st, gu r);
    
    gs a(com.welrovo.jdbc.postgresql.base.BaseConnection conn, int cursorType, int cursorOptions, int startIndex) throws SQLException;
    
    fo a(Object statement, com.welrovo.jdbc.postgresql.base.BaseExceptions drverError);
    
    m b(com.welrovo.jdbc.postgresql.base.BaseConnection conn, String s, int resultTypeint, int columnIndexint, int startIndex) throws SQLException;
    
	n b(m statement, gu r);
    
	//WRAPPER
	
	public com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper createConnectionWrapper(com.welrovo.jdbcx.postgresql.base.BasePooledConnection pooledConnection, com.welrovo.jdbc.postgresql.base.BaseExceptions baseExceptions);
	
	/**
	 * Wraps a BaseConnection for pooling; createConnectionWrapper then pairs that pooled
	 * connection with an exceptions object.
	 */
	public com.welrovo.jdbcx.postgresql.base.BasePooledConnection createPooledConnection(com.welrovo.jdbc.postgresql.base.BaseConnection connection);
	
	public com.welrovo.jdbcx.postgresql.base.CallableStatementWrapper createCallableWrapper(com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper connWrapper, CallableStatement callStmt);
	
	/**
	 * Unlike the callable, prepared and statement wrapper creators, this one takes the wrapped
	 * object first and the connection wrapper second.
	 */
	public com.welrovo.jdbcx.postgresql.base.DatabaseMetaDataWrapper createMetaDataWrapper(DatabaseMetaData metadata, com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper connWrapper);

	public com.welrovo.jdbcx.postgresql.base.PreparedStatementWrapper createPreparedWrapper(com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper connWrapper, PreparedStatement preStmt);
	
	public com.welrovo.jdbcx.postgresql.base.StatementWrapper createStatementWrapper(com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper connWrapper, Statement statement);
	
	public com.welrovo.jdbcx.postgresql.base.n a(com.welrovo.jdbcx.postgresql.base.o oC, com.welrovo.jdbc.postgresql.base.BaseConnection conn) throws SQLException ;
	
	/**
	 * This overload also binds the result set to its StatementWrapper; the next takes only the
	 * result set and connection wrapper.
	 */
	public com.welrovo.jdbcx.postgresql.base.ResultSetWrapper createResultSetWrapper(com.welrovo.jdbcx.postgresql.base.StatementWrapper statement, ResultSet rs, com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper wrapper) throws SQLException ;
	
	public com.welrovo.jdbcx.postgresql.base.ResultSetWrapper createResultSetWrapper(ResultSet rs, com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper wrapper) throws SQLException ;
	
}

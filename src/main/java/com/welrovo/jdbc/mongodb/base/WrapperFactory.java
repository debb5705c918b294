/*
 * Creates the wrappers around DatabaseMetaData, ResultSet and Statement by calling the wrapper
 * constructors directly, each given the connection wrapper it belongs to. Callers reach it through
 * the same four overridden calls as WrapperFactory40, which builds its wrappers by reflection
 * instead.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbcx.mongodb.base.AbstractWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WrapperFactory extends DirectClassCreator
{
	private static String footprint;

	static
	{
		footprint = "$Revision$";
	}

	public WrapperFactory()
	{
	}

	@Override
	public AbstractWrapper wrapMetaData(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper)
	{
		return new com.welrovo.jdbcx.mongodb.base.DatabaseMetaDataWrapper(metaData, connectionWrapper);
	}

	/**
	 * Passes the owning statement wrapper along with the result set; wrapResultSet below builds
	 * the same ResultSetWrapper class without one.
	 */
	@Override
	public BaseResultSetWrapper wrapResultSetWithSource(BaseStatementWrapper statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper)
			throws SQLException
	{
		return new com.welrovo.jdbcx.mongodb.base.ResultSetWrapper(statementWrapper, resultSet, connectionWrapper);
	}

	@Override
	public BaseResultSetWrapper wrapResultSet(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException
	{
		return new com.welrovo.jdbcx.mongodb.base.ResultSetWrapper(resultSet, connectionWrapper);
	}

	@Override
	public BaseStatementWrapper wrapStatement(BaseConnectionWrapper connectionWrapper, Statement statement)
	{
		// Each call builds a new wrapper; none is reused.
		return new com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper(connectionWrapper, statement);
	}
}

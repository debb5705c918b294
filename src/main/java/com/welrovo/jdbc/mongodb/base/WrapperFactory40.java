/*
 * Builds wrappers by loading the classes named in static fields at call time, creating each
 * through its no-argument constructor and then calling initialize with the wrapped object and
 * connection wrapper. Because the classes are named only as strings, they are resolved when a
 * wrapper is requested rather than when this class loads. Any exception from loading, construction
 * or initialization is caught and discarded, so callers can receive null.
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

public class WrapperFactory40 extends ReflectiveClassCreator
{
	private static String footprint;

	static
	{
		footprint = "$Revision$";
	}

	/**
	 * Read on every call, so changing these fields changes the classes later wrappers use; both
	 * result set methods share resultSetWrapperClass.
	 */
	static String statementWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper40WithFinalize";

	static String resultSetWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper40WithFinalize";

	static String databaseMetaDataWrapperClass = "com.welrovo.jdbcx.mongodb.base.BaseDatabaseMetaDataWrapper40WithFinalize";

	// 加载BaseDatabaseMetaDataWrapper40WithFinalize类，装配对象数据和关联对象
	@Override
	public AbstractWrapper wrapMetaData(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper)
	{
		com.welrovo.jdbcx.mongodb.base.AbstractWrapper wrapper = null;
		try
		{
			wrapper = (AbstractWrapper) Class.forName(databaseMetaDataWrapperClass).newInstance();
			// If initialize throws, the instance already assigned is returned without its
			// initialization finished; a failure before this point returns null.
			wrapper.initialize(metaData, connectionWrapper);
		} catch (Exception exception)
		{
		}
		return wrapper;
	}

	@Override
	public BaseResultSetWrapper wrapResultSetWithSource(BaseStatementWrapper statementWrapper, ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException
	{
		com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper wrapper = null;
		try
		{
			wrapper = (BaseResultSetWrapper) Class.forName(resultSetWrapperClass).newInstance();			
			wrapper.initialize(statementWrapper, resultSet, connectionWrapper);
		} catch (Exception exception)
		{
		}
		return wrapper;
	}

	@Override
	public BaseResultSetWrapper wrapResultSet(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) throws SQLException
	{
		com.welrovo.jdbcx.mongodb.base.BaseResultSetWrapper wrapper = null;
		try
		{
			wrapper = (BaseResultSetWrapper) Class.forName(resultSetWrapperClass).newInstance();			
			// Same class as wrapResultSetWithSource, initialized through the overload without a
			// statement wrapper.
			wrapper.initialize(resultSet, connectionWrapper);
		} catch (Exception exception)
		{
		}
		return wrapper;
	}

	@Override
	public BaseStatementWrapper wrapStatement(BaseConnectionWrapper connectionWrapper, Statement statement)
	{
		com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper wrapper = null;
		try
		{
			wrapper = (BaseStatementWrapper) Class.forName(statementWrapperClass).newInstance();
			wrapper.initialize(connectionWrapper, statement);
		} catch (Exception exception)
		{
		}
		return wrapper;
	}
}

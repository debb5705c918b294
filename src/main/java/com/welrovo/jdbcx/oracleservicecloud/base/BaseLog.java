package com.welrovo.jdbcx.oracleservicecloud.base;

import com.welrovo.jdbc.oracleservicecloud.base.BaseConnection;
import com.welrovo.jdbcspy.oracleservicecloud.SpyConnection;
import com.welrovo.jdbcspy.oracleservicecloud.SpyLogger;
import com.welrovo.jdbcspy.oracleservicecloud.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.oracleservicecloud.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

/*
This class provides methods to create spy objects for a data source.  The spy
logger for data sources is looked up and called using reflection.
*/
class BaseLog
{
	/**
	 * The revision marker is a placeholder string and plays no part in logging.
	 */
	private static final String footprint = "$Revision$";
	static String dataSourceClassName = "javax.sql.DataSource";
	static String spyLoggerForDataSourceClassName = "com.welrovo.jdbcspy.oracleservicecloud.SpyLoggerForDataSource";
	static String stringClassName = "java.lang.String";
	static String throwableClassName = "java.lang.Throwable";
	static String propertiesClassName = "java.util.Properties";
	static String initMethodname = "init";
	static String spyLoggerForDataSourcePrintlnMethodname = "println";
	static String spyLoggerForDataSourceSqlExceptionMethodname = "sqlException";
	static String spyLoggerForDataSourceSetOptionsMethodname = "setOptions";
	/**
	 * Stays null when the spy logger class cannot be loaded, so callers must handle a failed
	 * lookup.
	 */
	static Class spyLoggerForDataSourceClass = null;
	static Method spyLoggerForDataSourceInitMethod = null;
	static Method spyLoggerForDataSourcePrintlnMethod = null;
	static Method spyLoggerForDataSourceSQLExceptionMethod = null;
	static Method spyLoggerForDataSourceSetOptionsMethod = null;

	/**
	 * Looks up the spy logger class and its methods once when the class loads; on any failure the
	 * error is printed and the remaining handles stay null.
	 */
	static
	{
		try
		{
			spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);
			Class dataSourceClass = Class.forName(dataSourceClassName);
			Class[] initMethodParameters = { dataSourceClass };
			// Each method is matched by its exact parameter type, so changing a signature in the
			// spy logger leaves that handle null here.
			spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname, initMethodParameters);

			Class stringClass = Class.forName(stringClassName);
			Class[] spyLoggerForDataSourcePrintlnMethodParameters = { stringClass };
			spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, spyLoggerForDataSourcePrintlnMethodParameters);

			Class throwableClass = Class.forName(throwableClassName);
			Class[] sqlExceptionMethodParameters = { throwableClass };
			spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, sqlExceptionMethodParameters);

			Class propertiesClass = Class.forName(propertiesClassName);
			Class[] setOptionsMethodParameters = { propertiesClass };
			spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, setOptionsMethodParameters);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/*
	This is a wrapper method for creating the spy object.  This class does not
	provide the methods that are being called.  Use this method to create an
	instance to be passed Println methods and SQLException methods.
	*/
	static Object GetSpyLoggerForDataSource(BaseDataSource baseDataSource, String spyOptions)
	{
		Object o = null;

		try
		{
			// Throws at once if class loading failed; the catch then returns null, which turns spy
			// logging off for callers.
			o = spyLoggerForDataSourceClass.newInstance();
			Object[] arguments = { baseDataSource };
			spyLoggerForDataSourceInitMethod.invoke(o, arguments);

			// Options are parsed and applied only when a non-empty string is given; otherwise the
			// logger keeps its defaults.
			if(spyOptions != null && spyOptions.length() != 0)
			{
				Object[] optionArguments = { BaseConnection.parseProperties(spyOptions) };
				spyLoggerForDataSourceSetOptionsMethod.invoke(o, optionArguments);
			}
		}
		catch(Exception e)
		{
			// keep whatever o holds so far
		}

		// May return a logger that was created but not fully initialized if init or setOptions
		// threw.
		return o;
	}

	/*
	This is a wrapper method for calling the spy version of the println method.
	*/
	static void Println(Object o, String s)
	{
		// A null logger means spying is off, so the message is dropped.
		if(o != null)
		{
			try
			{
				Object[] arguments = { s };
				spyLoggerForDataSourcePrintlnMethod.invoke(o, arguments);
			}
			catch(Exception e)
			{
				// do nothing
			}
		}
	}

	/*
	This is a wrapper method for calling the spy version of the sqlException method.
	*/
	static SQLException GetSqlException(Object o, SQLException sqlException)
	{
		// With no logger the original exception passes through unchanged.
		if(o == null)
		{
			return sqlException;
		}

		SQLException returnValue = null;

		try
		{
			Object[] arguments = { sqlException };
			returnValue = (SQLException)spyLoggerForDataSourceSQLExceptionMethod.invoke(o, arguments);
		}
		catch(Exception e)
		{
			returnValue = sqlException;
		}

		// Returns the original exception when the reflective call fails.
		return returnValue;
	}

	/*
	This is a wrapper method for creating a spy connection from a regular connection.
	*/
	static Connection GetSpyConnection(Connection connection, Object spyLogger)
	{
		// Without a logger the plain connection is returned, so spying costs nothing when it is
		// off.
		if(spyLogger == null)
		{
			return connection;
		}

		SpyConnection spyConnection = null;

		try
		{
			// The logger built by GetSpyLoggerForDataSource must also be a SpyLogger; otherwise
			// the cast fails and the plain connection is returned.
			SpyLogger logger = (SpyLogger)spyLogger;
			spyConnection = new SpyConnection(connection, logger);
		}
		catch(Exception e)
		{
			return connection;
		}

		return spyConnection;
	}

	/*
	This is a wrapper method for creating a spy pooled connection from a
	regular pooled connection.
	*/
	static PooledConnection GetSpyPooledConnection(PooledConnection connection, Object spyLogger)
	{
		if(spyLogger == null)
		{
			return connection;
		}

		SpyPooledConnection spyPooledConnection = null;

		try
		{
			// Unlike GetSpyConnection, this path needs the data source logger type itself.
			SpyLoggerForDataSource logger = (SpyLoggerForDataSource)spyLogger;
			spyPooledConnection = new SpyPooledConnection(connection, logger);
		}
		catch(Exception e)
		{
			return connection;
		}

		return spyPooledConnection;
	}
}

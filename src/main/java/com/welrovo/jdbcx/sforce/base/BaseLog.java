/*
 * Reaches SpyLoggerForDataSource through reflection and wraps connections in spy classes when a
 * logger object is present. The static block looks up the logger class and its init, println,
 * sqlException and setOptions methods once, when the class loads. The static helpers then create a
 * logger for a data source, pass messages and SQL exceptions to it, and wrap Connection or
 * PooledConnection objects. Each helper takes the logger as a plain Object and does nothing, or
 * returns its input unchanged, when that object is null. The helpers also catch their own
 * exceptions rather than throwing them.
 */
package com.welrovo.jdbcx.sforce.base;

import com.welrovo.jdbc.sforce.base.BaseConnection;
import com.welrovo.jdbcspy.sforce.SpyConnection;
import com.welrovo.jdbcspy.sforce.SpyLogger;
import com.welrovo.jdbcspy.sforce.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.sforce.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

class BaseLog
{
	private static final String footprint = "$Revision$";

	/**
	 * Class and method names are held as strings so the static block can resolve them with
	 * Class.forName and getMethod.
	 */
	static String dataSourceClassName = "javax.sql.DataSource";
	static String spyLoggerForDataSourceClassName = "com.welrovo.jdbcspy.sforce.SpyLoggerForDataSource";
	static String stringClassName = "java.lang.String";
	static String throwableClassName = "java.lang.Throwable";
	static String propertiesClassName = "java.util.Properties";

	static String initMethodname = "init";
	static String spyLoggerForDataSourcePrintlnMethodname = "println";
	static String spyLoggerForDataSourceSqlExceptionMethodname = "sqlException";
	static String spyLoggerForDataSourceSetOptionsMethodname = "setOptions";

	static Class spyLoggerForDataSourceClass = null;
	
	/**
	 * Set in order by the static block; if a lookup throws, that field and every one after it stay
	 * null.
	 */
	static Method spyLoggerForDataSourceInitMethod = null;
	static Method spyLoggerForDataSourcePrintlnMethod = null;
	static Method spyLoggerForDataSourceSQLExceptionMethod = null;
	static Method spyLoggerForDataSourceSetOptionsMethod = null;

	/**
	 * Any failure here, such as the spy logger class being absent from the classpath, only prints
	 * the exception message to standard output, and class loading still completes.
	 */
	static 
	{
		try
		{
			spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);

			Class dataSSourceClass = Class.forName(dataSourceClassName);
			// The parameter-type arrays pick the exact overloads: init(DataSource),
			// println(String), sqlException(Throwable) and setOptions(Properties).
			Class[] mTypes = { dataSSourceClass };
			spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname, mTypes);
		
			Class stringClass = Class.forName(stringClassName);
			Class[] mTypes2 = { stringClass };
			spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, mTypes2);

			Class throwableClass = Class.forName(throwableClassName);
			Class[] mTypes3 = { throwableClass };
			spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, mTypes3);

			Class propertiesClass = Class.forName(propertiesClassName);
			Class[] mTypes4 = { propertiesClass };
			spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, mTypes4);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Creates a logger with the no-argument constructor, calls init with the data source, and then
	 * applies options. Every exception is swallowed: if the logger class never loaded, null is
	 * returned, but if init or setOptions fails after construction, the created instance is still
	 * returned.
	 */
	static Object GetSpyLoggerForDataSource(BaseDataSource baseDataSubSource, String spyLogOptionValue)
	{
		Object obj = null;

		try
		{
			obj = spyLoggerForDataSourceClass.newInstance();
			Object[] aObjects = { baseDataSubSource };

			spyLoggerForDataSourceInitMethod.invoke(obj, aObjects);

			// A null or empty option string skips setOptions entirely.
			if ((spyLogOptionValue != null) && (spyLogOptionValue.length() != 0))
			{
				// The option string is converted by BaseConnection.parseOptions, and the result is
				// passed as the single argument of the setOptions call.
				Object[] aoptsObject = { BaseConnection.parseOptions(spyLogOptionValue) };

				spyLoggerForDataSourceSetOptionsMethod.invoke(obj, aoptsObject);
			}
		}
		catch (Exception e)
		{
		}

		return obj;
	}

	/**
	 * Sends sMsg to the logger's println; a null logger makes this a no-op, and any invocation
	 * failure is ignored.
	 */
	static void Println(Object pSpyLoggerForDataSource, String sMsg)
	{
		if (pSpyLoggerForDataSource == null)
		{
			return;
		}

		try
		{
			Object[] aObjects = { sMsg };

			spyLoggerForDataSourcePrintlnMethod.invoke (pSpyLoggerForDataSource, aObjects);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * With no logger, the exception passes through unchanged; otherwise, whatever the logger's
	 * sqlException returns is given back in its place.
	 */
	static SQLException GetSqlException(Object pSpyLoggerForDataSource, SQLException se)
	{
		if (pSpyLoggerForDataSource == null)
		{
			return se;
		}

		SQLException sec = null;
		
		try
		{
			Object[] aObjects = { se };

			sec = (SQLException) spyLoggerForDataSourceSQLExceptionMethod.invoke (pSpyLoggerForDataSource, aObjects);
		}
		catch (Exception e)
		{
		}

		return sec;
	}

	/**
	 * Wraps the connection only when a logger is given. The logger must be a SpyLogger; otherwise
	 * the cast fails, the exception is swallowed, and the connection is returned unwrapped.
	 */
	static Connection GetSpyConnection(Connection c, Object pSpyLogger)
	{
		if (pSpyLogger == null)
		{
			return c;
		}

		SpyConnection sc = null;

		try
		{
			SpyLogger pSoyLogger4 = (SpyLogger)pSpyLogger;

			sc = new SpyConnection(c, pSoyLogger4);
		}
		catch (Exception e)
		{
			return c;
		}

		return sc;
	}

	/**
	 * Same rule as GetSpyConnection, except that the logger must be a SpyLoggerForDataSource, and
	 * a failure returns the pooled connection unwrapped.
	 */
	static PooledConnection GetSpyPooledConnection(PooledConnection pPooledConnection, Object pSpyLogger)
	{
		if (pSpyLogger == null)
		{
			return pPooledConnection;
		}

		SpyPooledConnection spc = null;

		try
		{
			SpyLoggerForDataSource pSpyLoggerForDataSource = (SpyLoggerForDataSource)pSpyLogger;

			spc = new SpyPooledConnection(pPooledConnection, pSpyLoggerForDataSource);
		}
		catch (Exception e)
		{
			return pPooledConnection;
		}

		return spc;
	}
}

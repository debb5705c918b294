/*
 * Resolves an optional spy logger class and its init, println, sqlException and setOptions methods
 * by reflection when the class is loaded, then offers static helpers built on them. A caller first
 * obtains a logger object from GetSpyLoggerForDataSource and then passes it to the other helpers,
 * which log a message or wrap an SQLException, Connection or PooledConnection. Those helpers treat
 * a null logger as logging switched off and return their input unchanged, and they swallow
 * exceptions from the reflective or wrapping calls.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbcspy.mongodb.SpyConnection;
import com.welrovo.jdbcspy.mongodb.SpyLogger;
import com.welrovo.jdbcspy.mongodb.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.mongodb.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

class BaseLog
{

    @SuppressWarnings("unused")
    private static final String footprint = "$Revision$";

    /**
     * Within this class, these names are read only by the static initializer, which uses them to
     * resolve classes and methods.
     */
    static String dataSourceClassName =         "javax.sql.DataSource";
    static String spyLoggerForDataSourceClassName = "com.welrovo.jdbcspy.mongodb.SpyLoggerForDataSource";
    static String stringClassName =             "java.lang.String";
    static String throwableClassName =          "java.lang.Throwable";
    static String propertiesClassName =         "java.util.Properties";

    static String initMethodname =                      "init";
    static String spyLoggerForDataSourcePrintlnMethodname =     "println";
    static String spyLoggerForDataSourceSqlExceptionMethodname =        "sqlException";
    static String spyLoggerForDataSourceSetOptionsMethodname =  "setOptions";

    /**
     * Each of these stays null if the static initializer fails before reaching it, for example
     * when the spy logger class is absent from the classpath.
     */
    static Class spyLoggerForDataSourceClass = null;
    static Method spyLoggerForDataSourceInitMethod= null;
    static Method spyLoggerForDataSourcePrintlnMethod= null;
    static Method spyLoggerForDataSourceSQLExceptionMethod = null;
    static Method spyLoggerForDataSourceSetOptionsMethod = null;

    // The spy logger is resolved by reflection so that it stays optional at runtime
    static
    {
        // The lookups run in sequence, so one failure skips the rest: its message is printed to
        // standard output, and the fields resolved before it keep their values.
        try
        {
            spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);

            Class _dataSourceClass = Class.forName(dataSourceClassName);

            Class[] initParamTypes = {_dataSourceClass};
            spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname,initParamTypes);

            Class _stringClass = Class.forName(stringClassName);
            Class[] printlnParamTypes = {_stringClass};
            spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname,printlnParamTypes);

            Class _throwableClass = Class.forName(throwableClassName);
            Class[] sqlExceptionParamTypes = {_throwableClass};
            spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname,sqlExceptionParamTypes);

            Class _propertiesClass = Class.forName(propertiesClassName);
            Class[] setOptionsParamTypes = {_propertiesClass};
            spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname,setOptionsParamTypes);

        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * If the class was not resolved, newInstance is called on null, the NullPointerException is
     * caught and null is returned, which turns logging off in every other helper. Any later
     * failure is swallowed too, and the result is whatever instance had been created before it.
     */
    static Object GetSpyLoggerForDataSource(BaseDataSource baseDataSource, String logLevel)
    {
        Object spyLoggerForDataSource = null;
        try
        {
            spyLoggerForDataSource = spyLoggerForDataSourceClass.newInstance();
            Object[] initParamValues = {baseDataSource};
            spyLoggerForDataSourceInitMethod.invoke(spyLoggerForDataSource,initParamValues);

            // Options are applied only for a non-empty level; for null or "", setOptions is never
            // called.
            if (!(logLevel == null || logLevel.length() == 0))
            {
                // parseOptions turns the level string into the single argument for setOptions,
                // which was looked up with a Properties parameter.
                Object[] setOptionsParamValues = {BaseConnection.parseOptions(logLevel)};
                spyLoggerForDataSourceSetOptionsMethod.invoke(spyLoggerForDataSource,setOptionsParamValues);
            }
        }
        catch(Exception e)
        {
        }

        return  spyLoggerForDataSource;
    }

    /**
     * With a null logger this does nothing, and exceptions from the reflective call never reach
     * the caller.
     */
    static void Println(Object spyLoggerForDataSource, String logMessage)
    {
        if (spyLoggerForDataSource != null)
        {
            try
            {
                Object[] paramValues = {logMessage};
                spyLoggerForDataSourcePrintlnMethod.invoke(spyLoggerForDataSource,paramValues);
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Returns the exception produced by the logger's sqlException method in place of the input, so
     * the caller should throw the returned value.
     */
    static SQLException GetSqlException(Object spyLoggerForDataSource, SQLException sqlException)
    {
        if (spyLoggerForDataSource == null)
        {
            return sqlException;
        }

        SQLException spySqlException = null;

        try
        {
            Object[] paramValues = {sqlException};
            spySqlException = (SQLException)spyLoggerForDataSourceSQLExceptionMethod.invoke(spyLoggerForDataSource,paramValues);
        }
        catch(Exception e)
        {
            // If the reflective call fails, the original exception is returned.
            return sqlException;
        }

        return spySqlException;
    }

    /**
     * The connection is wrapped in a SpyConnection only when a logger is present; with null, the
     * same connection object comes back.
     */
    static Connection GetSpyConnection(Connection connection, Object spyLoggerForDataSource)
    {
        if (spyLoggerForDataSource == null)
        {
            return connection;
        }

        SpyConnection spyConnection = null;

        try
        {
            // The logger object must be a SpyLogger; otherwise the cast fails inside the try and
            // the original connection is returned.
            SpyLogger spyLogger = (SpyLogger)spyLoggerForDataSource;
            spyConnection = new SpyConnection(connection,spyLogger);
        }
        catch(Exception e)
        {
            return connection;
        }

        return spyConnection;
    }

    /**
     * Follows the same pattern as GetSpyConnection, but the logger must cast to
     * SpyLoggerForDataSource instead of SpyLogger.
     */
    static PooledConnection GetSpyPooledConnection(PooledConnection pooledConnection, Object spyLoggerForDataSource)
    {
        if (spyLoggerForDataSource == null)
        {
            return pooledConnection;
        }

        SpyPooledConnection spyPooledConnection = null;

        try
        {
            // GetSpyLoggerForDataSource creates instances of the class named by
            // spyLoggerForDataSourceClassName, which is this type, so those loggers pass this
            // cast.
            SpyLoggerForDataSource spyLoggerForDS = (SpyLoggerForDataSource)spyLoggerForDataSource;
            spyPooledConnection = new SpyPooledConnection(pooledConnection,spyLoggerForDS);
        }
        catch(Exception e)
        {
            // When the cast or wrapping fails, the original pooled connection is returned.
            return pooledConnection;
        }

        return spyPooledConnection;
    }

}

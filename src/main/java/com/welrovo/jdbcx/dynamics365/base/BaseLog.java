/*
 * Routes data source logging through the spy classes. A static block resolves the logger class and
 * its init, println, sqlException and setOptions methods once, by name. GetSpyLoggerForDataSource
 * builds a logger that the other methods receive as a plain Object. Every method returns its
 * input, or does nothing, when that logger is null. Connection wrapping uses the spy connection
 * classes directly rather than reflection.
 */
package com.welrovo.jdbcx.dynamics365.base;

import com.welrovo.jdbc.dynamics365.base.BaseConnection;
import com.welrovo.jdbcspy.dynamics365.SpyConnection;
import com.welrovo.jdbcspy.dynamics365.SpyLogger;
import com.welrovo.jdbcspy.dynamics365.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.dynamics365.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.PooledConnection;

/**
 * Reaches the spy logger through reflection, so every call degrades to a no-op, a null logger or
 * its unwrapped input when the spy classes or methods cannot be resolved.
 */
class BaseLog {
    private static final String footprint = "$Revision$";

    /**
     * Class and method names are held as strings, so the lookups in the static block resolve at
     * class load time instead of at compile time.
     */
    static String dataSourceClassName = "javax.sql.DataSource";
    static String spyLoggerForDataSourceClassName = "com.welrovo.jdbcspy.dynamics365.SpyLoggerForDataSource";
    static String stringClassName = "java.lang.String";
    static String throwableClassName = "java.lang.Throwable";
    static String propertiesClassName = "java.util.Properties";

    static String initMethodname = "init";
    static String spyLoggerForDataSourcePrintlnMethodname = "println";
    static String spyLoggerForDataSourceSqlExceptionMethodname = "sqlException";
    static String spyLoggerForDataSourceSetOptionsMethodname = "setOptions";

    /**
     * These stay null if the static block fails partway. For example, if the class loads but
     * setOptions cannot be found, only setOptions stays null, and later invocations of it fail
     * inside the catch blocks of their callers.
     */
    static Class spyLoggerForDataSourceClass = null;
    static Method spyLoggerForDataSourceInitMethod = null;
    static Method spyLoggerForDataSourcePrintlnMethod = null;
    static Method spyLoggerForDataSourceSQLExceptionMethod   = null;
    static Method spyLoggerForDataSourceSetOptionsMethod   = null;

    static {
        // Any failure prints only its message to standard out and leaves every later field in this
        // block null.
        try {
            spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);

			Class dataSourceClass = Class.forName(dataSourceClassName);
			Class[] dataSourceParamTypes = { dataSourceClass };

			spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname, dataSourceParamTypes);

			Class stringClass = Class.forName(stringClassName);
			Class[] stringParamTypes = { stringClass };

			spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, stringParamTypes);

			Class throwableClass = Class.forName(throwableClassName);
			Class[] throwableParamTypes = { throwableClass };

			spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, throwableParamTypes);

			Class propertiesClass = Class.forName(propertiesClassName);
			Class[] propertiesParamTypes = { propertiesClass };

			spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, propertiesParamTypes);
        } catch (Exception e) {
			System.out.println(e.getMessage());
        }
    }

    /**
     * Instantiates the logger through its no-argument constructor, calls init(ds), and then
     * applies options when logSettings has text. If the class was never resolved, the call on the
     * null class fails before result is set, and null is returned. A failure after construction
     * still returns the constructed instance.
     */
    static Object GetSpyLoggerForDataSource(BaseDataSource ds, String logSettings) {
        Object result = null;

        try {
            result = spyLoggerForDataSourceClass.newInstance();

            Object[] initMethodParams = { ds };

            spyLoggerForDataSourceInitMethod.invoke(result, initMethodParams);

            // A null or empty logSettings skips setOptions, so the logger keeps whatever options
            // init left.
            if ((logSettings != null) && (logSettings.length() != 0)) {
                // The settings string is turned into Properties by BaseConnection.parseProperties
                // before being handed to setOptions.
                Properties props = BaseConnection.parseProperties(logSettings);
                Object[] options = new Object[] { props };

                spyLoggerForDataSourceSetOptionsMethod.invoke(result, options);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Does nothing for a null logger, and any reflective failure, including an unresolved println
     * method, is swallowed.
     */
    static void Println(Object logger, String msg) {
        if (logger != null) {
            try {
                Object[] paramValues = { msg };
                spyLoggerForDataSourcePrintlnMethod.invoke(logger, paramValues);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * With no logger the original exception is returned unchanged; if the reflective call fails
     * the result is ex too.
     */
    static SQLException GetSqlException(Object logger, SQLException ex) {
        if (logger == null) {
            return ex;
        }

        SQLException sqle = ex;

        try {
            Object[] paramValues = { ex };
            // The logger may return a different SQLException than ex. If the invoke or the cast
            // fails, sqle keeps the original ex.
            sqle = (SQLException) spyLoggerForDataSourceSQLExceptionMethod.invoke(logger, paramValues);
        } catch (Exception e) {
        }

        return sqle;
    }

    /**
     * The logger must be a SpyLogger; a cast or constructor failure is swallowed and conn is
     * returned unwrapped.
     */
    static Connection GetSpyConnection(Connection conn, Object logger) {
        if (logger == null) {
            return conn;
        }

        Connection con = conn;

        try {
            // A logger that is not a SpyLogger throws ClassCastException here, which the catch
            // turns into returning conn as is.
            SpyLogger spyLogger = (SpyLogger) logger;

            con = new SpyConnection(conn, spyLogger);
        } catch (Exception ex) {
        }

        return con;
    }

    /**
     * Same rule as GetSpyConnection but the logger must be a SpyLoggerForDataSource; any failure
     * yields conn unwrapped.
     */
    static PooledConnection GetSpyPooledConnection(PooledConnection conn, Object logger) {
        if (logger == null) {
            return conn;
        }

        PooledConnection con = conn;

        try {
            // This cast needs a SpyLoggerForDataSource, the type GetSpyLoggerForDataSource
            // creates, whereas GetSpyConnection casts to SpyLogger.
            SpyLoggerForDataSource spyLogger = (SpyLoggerForDataSource) logger;

            con = new SpyPooledConnection(conn, spyLogger);
        } catch (Exception ex) {
        }

        return con;
    }

}

/*
 * Lets the base data source code use optional logging through the spy classes while calling
 * SpyLoggerForDataSource only by reflection. The static block resolves that class and its init,
 * println, sqlException and setOptions methods once. GetSpyLoggerForDataSource builds a logger
 * with them, and the other helpers take that logger as a plain Object. Each helper treats a null
 * logger as logging off and ignores failures, falling back to the plain connection, the original
 * exception or no output.
 */
package com.welrovo.jdbcx.postgresql.base;

import com.welrovo.jdbc.postgresql.base.BaseConnection;
import com.welrovo.jdbcspy.postgresql.SpyConnection;
import com.welrovo.jdbcspy.postgresql.SpyLogger;
import com.welrovo.jdbcspy.postgresql.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.postgresql.SpyPooledConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

class BaseLog {
    private static final String footprint = "$Revision$";

    /**
     * Class and method names are held as strings so that every lookup below goes through
     * Class.forName and getMethod.
     */
    static String dataSourceClassName = "javax.sql.DataSource";
    static String spyLoggerForDataSourceClassName = "com.welrovo.jdbcspy.postgresql.SpyLoggerForDataSource";

    static String stringClassName = "java.lang.String";
    static String throwableClassName = "java.lang.Throwable";
    static String propertiesClassName = "java.util.Properties";
    static String initMethodname = "init";
    static String spyLoggerForDataSourcePrintlnMethodname = "println";
    static String spyLoggerForDataSourceSqlExceptionMethodname = "sqlException";
    static String spyLoggerForDataSourceSetOptionsMethodname = "setOptions";
    static Class spyLoggerForDataSourceClass = null;
    static Method spyLoggerForDataSourceInitMethod = null;
    static Method spyLoggerForDataSourcePrintlnMethod = null;
    static Method spyLoggerForDataSourceSQLExceptionMethod = null;
    static Method spyLoggerForDataSourceSetOptionsMethod = null;

    static {
        try {
            spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);
            Class dataSourceTypes = Class.forName(dataSourceClassName);
            Class[] initTypes = new Class[]{dataSourceTypes};
            spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname, initTypes);

            Class stringTypes = Class.forName(stringClassName);
            Class[] printlnTypes = new Class[]{stringTypes};
            spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, printlnTypes);

            Class throwableTypes = Class.forName(throwableClassName);
            Class[] sqlExceptionTypes = new Class[]{throwableTypes};
            spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, sqlExceptionTypes);

            Class propertiesTypes = Class.forName(propertiesClassName);
            Class[] setOptionsTypes = new Class[]{propertiesTypes};
            spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, setOptionsTypes);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    static Object GetSpyLoggerForDataSource(BaseDataSource baseDataSource, String options) {
        Object newLogger = null;

        try {
            // newInstance needs a public no-argument constructor. The new object is assigned
            // before init runs, so if init or setOptions throws, a partly set up logger is still
            // returned; if newInstance itself fails, the result is null.
            newLogger = spyLoggerForDataSourceClass.newInstance();
            Object[] args = {baseDataSource};
            spyLoggerForDataSourceInitMethod.invoke(newLogger, args);
            // Options are parsed and applied only when non-empty; null or an empty string skips
            // setOptions.
            if (((null != options) && (0 != options.length()))) {
                args = new Object[]{BaseConnection.parseOptions(options)};
                spyLoggerForDataSourceSetOptionsMethod.invoke(newLogger, args);
            }
        }
        catch (Exception ignore) {
        }
        return newLogger;
    }

    static void Println(Object spyLoggerForDataSource, String msg) {
        try {
            // A null logger means logging is off, so the message is dropped without any call.
            if (spyLoggerForDataSource != null) {
                Object[] args = {msg};
                spyLoggerForDataSourcePrintlnMethod.invoke(spyLoggerForDataSource, args);
            }
        }
        catch (Exception ignore) {
        }
    }

    /**
     * With no logger, the original exception is returned. If the reflective call fails, the original
     * exception is returned instead.
     */
    static SQLException GetSqlException(Object spyLoggerForDataSource, SQLException e) {
        if (spyLoggerForDataSource == null) return e;

        SQLException newSQLException = e;

        try {
            Object[] args = {e};
            // The logger's result replaces the original exception; if the call throws or returns
            // something that is not a SQLException, the catch keeps e.
            newSQLException = (SQLException) spyLoggerForDataSourceSQLExceptionMethod.invoke(spyLoggerForDataSource, args);
        }
        catch (Exception ignore) {
        }
        return newSQLException;
    }

    /**
     * With no logger, the plain connection is returned. If the logger is not a SpyLogger, the cast
     * fails and the plain connection is returned.
     */
    static Connection GetSpyConnection(Connection conn, Object spyLoggerForDataSource) {
        if (spyLoggerForDataSource == null) return conn;

        Connection spyConnection = conn;

        try {
            // Unlike Println and GetSqlException, this helper builds the spy wrapper directly, so
            // it depends on the spy classes at compile time and not just by name.
            SpyLogger spyLogger = (SpyLogger) spyLoggerForDataSource;
            spyConnection = new SpyConnection(conn, spyLogger);
        }
        catch (Exception ignore) {
        }
        return spyConnection;
    }

    /**
     * With no logger, the input is returned unchanged. Otherwise it is wrapped, or returned
     * unchanged if the cast or the wrapping fails.
     */
    static PooledConnection GetSpyPooledConnection(PooledConnection pooledConnection, Object spyLoggerForDataSource) {
        if (spyLoggerForDataSource == null) return pooledConnection;

        PooledConnection spyPooledConnection = pooledConnection;

        try {
            // Here the cast is to SpyLoggerForDataSource, the class GetSpyLoggerForDataSource
            // instantiates, so a logger built by that method passes it.
            SpyLoggerForDataSource spyLogger = (SpyLoggerForDataSource) spyLoggerForDataSource;
            spyPooledConnection = new SpyPooledConnection(pooledConnection, spyLogger);
        }
        catch (Exception ignore) {
        }
        return spyPooledConnection;
    }
}

package com.welrovo.jdbc.mongodb.portal.impl.util;

import com.welrovo.jdbc.mongodb.base.BaseDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;
import java.util.Map;

/**
 * Helper class with static utility methods used with connection operations.
 */
public class ConnectionHelper
{
    private ConnectionHelper() {}

    /**
     * Opens a connection through DriverManager using the URL. The driver argument is only used to
     * check its type and look up properties.
     */
    public static Connection connect(Driver aDriver, String aConnectionUrl, Map<String, String> aEnvironment, boolean aForceNewCannotBeTrue)
            throws SQLException
    {
        // Check the CreateMap option and try again with ForceNew on failure if supported
        boolean forceNew = false;
        // The ForceNew retry is only considered when the flag is true and the driver is a
        // BaseDriver that offers ForceNew as a choice for CreateMap.
        if (aForceNewCannotBeTrue && aDriver instanceof BaseDriver)
        {
            DriverPropertyInfo info = ConnectionHelper.findPropertyInfo(aDriver, aConnectionUrl, "CreateMap");
            forceNew = info != null && hasChoice(info, "ForceNew");
        }
        try
        {
            Connection connection = DriverManager.getConnection(aConnectionUrl);
            if ((aDriver instanceof BaseDriver))
                connection.setTransactionIsolation(2112);  // driver specific isolation level
            return connection;
        }
        catch (SQLException firstException)
        {
            // Retries once, and only for error code 9090 with either sign. The retry passes false,
            // so it does not retry again.
            if (forceNew && Math.abs(firstException.getErrorCode()) == 9090)
            {
                try
                {
                    // Appends CreateMap=ForceNew to the URL for the retry.
                    return connect(aDriver, aConnectionUrl + ";CreateMap=ForceNew", aEnvironment, false);
                }
                catch (SQLException ignored) { /* Just fall through in case of multiple failures and report first exception */ }
            }
            // If the retry also fails, its error is dropped and the first exception is thrown.
            throw firstException;
        }
    }

    public static DriverPropertyInfo findPropertyInfo(Driver aDriver, String aConnectionUrl, String aPropertyName)
            throws SQLException
    {
        // Passes null properties, so the driver reports the choices for the URL alone.
        for(DriverPropertyInfo info : aDriver.getPropertyInfo(aConnectionUrl, null))
            if (aPropertyName.equals(info.name))
                return info;
        return null;
    }

    private static boolean hasChoice(DriverPropertyInfo aInfo, String aValue)
    {
        for (String v : aInfo.choices)
            if (aValue.equals(v))
                return true;
        return false;
    }

    public static boolean hasColumn(Connection aConnection, String aSchemaName, String aTableName, String aColumnName) throws SQLException
    {
        // Any matching row means the column exists. The result set is always closed.
        try(ResultSet rs = aConnection.getMetaData().getColumns(null, aSchemaName, aTableName, aColumnName))
        {
            return rs.next();
        }
    }

    public static final void closeQuietly(Wrapper aWrapper)
    {
        if (aWrapper == null) return;
        try
        {
            // Only ResultSet, Statement and Connection are closed. Any other wrapper is silently
            // ignored.
            if (aWrapper instanceof ResultSet)
                ((ResultSet)aWrapper).close();
            else if (aWrapper instanceof Statement)
                ((Statement)aWrapper).close();
            else if (aWrapper instanceof Connection)
                ((Connection)aWrapper).close();
            // else not supported
        }
        catch (Throwable ignore) { /* Ignored */ }
    }
}

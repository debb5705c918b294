package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;

/**
 * Connection helpers under the names the schema handler uses; the work is done by
 * ConnectionHelper.
 */
public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    public static Connection connect(Driver driver, String url, Map<String, String> environment, boolean forceNew)
            throws SQLException {
        return ConnectionHelper.connect(driver, url, environment, forceNew);
    }

    public static void close(Connection connection) {
        // No SQLException is declared here, so a failure while closing cannot reach the caller as
        // one.
        ConnectionHelper.closeQuietly(connection);
    }
}

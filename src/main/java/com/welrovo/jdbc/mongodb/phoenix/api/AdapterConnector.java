package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;

import java.sql.SQLException;

/**
 * What the SQL layer asks of a driver part's connection before it opens the map database: the
 * server and default schema named in the connection properties, and the key under which a
 * user's map is kept.
 */
public abstract class AdapterConnector extends DriverConnection {

    /** The schema named by the DatabaseName property, or null. */
    public String getDefaultSchemaName() {
        // properties is the DriverConnection's; without properties this gives null.
        return properties == null ? null : properties.getProperty("DatabaseName");
    }

    /** The server named by the ServerName property, or null. */
    public String getServerName() {
        return properties == null ? null : properties.getProperty("ServerName");
    }

    /** The prefix of the map files of a user; by default the user name itself. */
    public String getSchemaMapPrefix(String userName) {
        return userName;
    }

    /** The key the user's map is kept under; see getSchemaMapPrefix. */
    public String getUserKey(String user) {
        // A subclass that overrides getSchemaMapPrefix changes the user key as well.
        return getSchemaMapPrefix(user);
    }

    /** A user name as map keys use it: without surrounding blanks. */
    public static String normalizeUser(String user) {
        // Null becomes the empty string, which buildDatabaseName then skips.
        return user == null ? "" : user.trim();
    }

    /**
     * The name of the map database of an adapter, server and user: the parts joined by '_', with
     * every character that is not a letter, digit or '_' replaced by '_', and the suffix appended
     * when given.
     */
    public static String buildDatabaseName(String server, String userKey, String adapter,
            BaseConnectionProperties props, String suffix) throws SQLException {
        StringBuilder sb = new StringBuilder();
        // The parts come in the order adapter, server, user key, suffix, and props is not read.
        // Adapter "mongo", server "srv-1:27017" and user "u1" give "mongo_srv_1_27017_u1".
        // Non-ASCII letters are kept.
        for (String part : new String[] { adapter, server, userKey, suffix }) {
            if (part == null || part.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append('_');
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
            }
        }
        // With every part null or empty no name can be built, so this fails with HY000.
        if (sb.length() == 0)
            throw new SQLException("No adapter, server or user to name the map database after", "HY000");
        return sb.toString();
    }
}

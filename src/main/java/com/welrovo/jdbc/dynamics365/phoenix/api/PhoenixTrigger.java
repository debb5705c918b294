package com.welrovo.jdbc.dynamics365.phoenix.api;

import org.hsqldb.HsqlException;
import org.hsqldb.Trigger;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Row trigger of the SQL engine's tables: a change the engine makes to a table is written through
 * to the service by the connection that owns the engine database (the trigger name starts with
 * its id).
 */
public class PhoenixTrigger implements Trigger {
    /**
     * Shared by all connections in the JVM, keyed by the engine database id; register and
     * unregister may run on other threads than fire.
     */
    private static final Map<String, PhoenixImplConnection> CONNECTIONS = new ConcurrentHashMap<>();

    static void register(String databaseId, PhoenixImplConnection connection) {
        CONNECTIONS.put(databaseId, connection);
    }

    static void unregister(String databaseId) {
        CONNECTIONS.remove(databaseId);
    }

    @Override
    public void fire(int type, String trigName, String tabName, Object[] oldRow, Object[] newRow) {
        // The id is everything before the first "_T_", e.g. "db7_T_ACCOUNT" gives "db7", so ids
        // must not contain "_T_".
        int cut = trigName.indexOf("_T_");
        PhoenixImplConnection c = cut < 0 ? null : CONNECTIONS.get(trigName.substring(0, cut));
        // With no registered connection the change stays in the engine only.
        if (c == null) {
            return;
        }
        try {
            c.writeThrough(type, tabName, oldRow, newRow);
        } catch (SQLException e) {
            // Rethrown so the engine fails the statement; its error codes are negative, e.g. 1234
            // becomes -1234.
            throw new HsqlException(e, e.getMessage(), e.getSQLState(), -Math.abs(e.getErrorCode()));
        }
    }
}

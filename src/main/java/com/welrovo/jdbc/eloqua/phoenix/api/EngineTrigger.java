package com.welrovo.jdbc.eloqua.phoenix.api;

import org.hsqldb.HsqlException;
import org.hsqldb.Trigger;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Row trigger of the SQL engine's tables: an INSERT, UPDATE or DELETE that the engine runs is
 * written to the service by the connection whose engine database holds the table. The trigger's
 * name starts with the id of that database.
 */
public class EngineTrigger implements Trigger {
	/**
	 * Shared by all connections in the JVM and keyed by database id. Concurrent opens and closes
	 * register and unregister here.
	 */
	private static final Map<String, BaseConnection> CONNECTIONS = new ConcurrentHashMap<>();

	static void register(String databaseId, BaseConnection connection) {
		CONNECTIONS.put(databaseId, connection);
	}

	static void unregister(String databaseId) {
		CONNECTIONS.remove(databaseId);
	}

	@Override
	public void fire(int type, String trigName, String tabName, Object[] oldRow, Object[] newRow) {
		// DB3_T_I4 gives the key DB3. A name without "_T_" or with an unregistered id fires
		// nothing.
		int cut = trigName.indexOf("_T_");
		BaseConnection c = cut < 0 ? null : CONNECTIONS.get(trigName.substring(0, cut));
		if (c == null) {
			return;
		}
		try {
			c.writeThrough(type, tabName, oldRow, newRow);
		} catch (SQLException e) {
			// Rethrown as HsqlException so the engine fails the statement. The error code is made
			// negative: 42 becomes -42.
			throw new HsqlException(e, e.getMessage(), e.getSQLState(), -Math.abs(e.getErrorCode()));
		}
	}
}

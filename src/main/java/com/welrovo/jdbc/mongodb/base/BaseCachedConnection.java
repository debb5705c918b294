package com.welrovo.jdbc.mongodb.base;

import com.ellefen.portal.api.CachedConnectionAPI;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The one connection the configuration UI keeps open between its requests, with the connection
 * string it was opened with. Asking with another string closes and forgets it.
 */
public class BaseCachedConnection implements CachedConnectionAPI {
	private static String footprint = "$Revision$";

	private Connection connection;
	private String connectionString;

	@Override
	public synchronized Connection getOrResetCachedConnection(String connectionString) {
		// A null string never matches, so asking with null always closes the cached connection.
		if (connection != null && connectionString != null && connectionString.equals(this.connectionString)) {
			try {
				// A connection found closed is dropped. The caller gets null and opens a new one.
				if (!connection.isClosed()) {
					return connection;
				}
			} catch (SQLException e) {
				// an unusable connection is dropped below
			}
		}
		closeCachedConnection();
		return null;
	}

	@Override
	public synchronized void setCachedConnection(Connection connection, String connectionString) {
		// Setting the same connection again does not close it; a different one closes the old
		// first.
		if (this.connection != null && this.connection != connection) {
			closeCachedConnection();
		}
		this.connection = connection;
		this.connectionString = connectionString;
	}

	@Override
	public synchronized void closeCachedConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing is best effort; the connection is forgotten either way
			}
		}
		connection = null;
		connectionString = null;
	}
}

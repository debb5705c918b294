package com.ellefen.portal.api;

import java.sql.Connection;

/**
 * One connection that the configuration UI keeps open between its requests.
 */
public interface CachedConnectionAPI {

	/** The cached connection when it was opened with this connection string, else null (the cache is cleared). */
	public Connection getOrResetCachedConnection(String connectionString);

	/**
	 * Replaces the cached connection; the string given here is what getOrResetCachedConnection
	 * later compares against.
	 */
	public void setCachedConnection(Connection connection, String connectionString);

	public void closeCachedConnection();
}

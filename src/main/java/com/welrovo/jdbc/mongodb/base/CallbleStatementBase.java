package com.welrovo.jdbc.mongodb.base;

import java.sql.Connection;

/**
 * Holds the connection that callable statements made through the class creator belong to.
 */
public class CallbleStatementBase {
	private static String footprint = "$Revision$";

	protected Connection connection;

	public CallbleStatementBase() {
	}

	public CallbleStatementBase(Connection connection) {
		// This is the same as the no-argument constructor followed by init.
		init(connection);
	}

	/**
	 * Calling init again rebinds the holder to another connection.
	 */
	public void init(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}

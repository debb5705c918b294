/*
 * Holds the connection target and credentials shared by the concrete authenticators, which read
 * these protected fields directly to choose and build their tokens; every field is set once in the
 * constructor.
 */
package com.welrovo.jdbc.mongodb.util;

/**
 * Authenticator made by ConnectionFactory for a server, port and database, with optional user
 * credentials and mechanism.
 */
public abstract class DriverAuthenticator extends Authenticator {
	private static String footprint = "$Revision$";

	protected final String server;
	protected final int port;
	protected final String database;
	protected final String username;
	protected final String password;
	protected final String authMechanism;

	protected DriverAuthenticator(String server, int port, String database, String username, String password,
			String authMechanism) throws BufferException {
		// The server name also goes to the Authenticator constructor, whose BufferException this
		// constructor passes on.
		super(server);
		this.server = server;
		this.port = port;
		this.database = database;
		this.username = username;
		this.password = password;
		this.authMechanism = authMechanism;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	public String getAuthMechanism() {
		return authMechanism;
	}
}

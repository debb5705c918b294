package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

/** The credentials a REST call carries: LOGIN those of the connection, NONE none. */
public enum Authentication {
	/**
	 * PConnection.doREST sends no Authorization header under NONE.
	 */
	LOGIN, NONE
}

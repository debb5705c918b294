package com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth;

/** How a driver authenticates, and which connection properties that needs. */
public interface AuthenticationModel {
	String getMethod();

	/**
	 * Names of connection properties that this method requires.
	 */
	String[] getRequiredProperties();
}

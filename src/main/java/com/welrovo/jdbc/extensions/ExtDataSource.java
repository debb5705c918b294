package com.welrovo.jdbc.extensions;

import java.sql.SQLException;

/**
 * Exposes the user name and password as plain Strings.
 */
public interface ExtDataSource
{
	String	footprint	= "$Revision$";

	/**
	 Returns the username of the current user.
	 */
	String getUser();

	/**
	 Returns the password of the current user.
	 */
	String getPassword();

	/**
	 Returns the authenticated user of the current user
	 @throws SQLException
	 */
	String getAuthenticatedUser(String password)
		throws SQLException;
}

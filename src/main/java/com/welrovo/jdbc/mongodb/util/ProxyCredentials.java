package com.welrovo.jdbc.mongodb.util;

import java.sql.SQLException;

/**
 * Supplies proxy credentials.  The tunnel uses them when the Properties object passed to it
 * implements this interface.
 *
 */
public interface ProxyCredentials
{
	/**
	 * get user to authenticate with proxy
	 *
	 * @return the user, or null
	 * @throws SQLException indicates unexpected read problems
	 */
	char[] getProxyUser2() throws SQLException;

	/**
	 * get password to authenticate with proxy
	 *
	 * @return the password, or null
	 * @throws SQLException indicates unexpected password-read problems
	 */
	char[] getProxyPassword2() throws SQLException;

}

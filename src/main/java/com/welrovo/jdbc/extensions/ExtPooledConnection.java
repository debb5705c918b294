package com.welrovo.jdbc.extensions;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * setCurrentUser here takes only a user name, with no Subject or Properties overloads as in
 * ExtConnection. createNClob and createSQLXML share their names with java.sql.Connection methods.
 */
public interface ExtPooledConnection
{
	String footprint    =  "$Revision$";

	/**
	 * Retrieves the authenticated user name of the current user for the pooled
	 * connection.
	 *
	 * @return user name used to authenticate the pooled connection
	 */
	String getCurrentUser()
		throws SQLException;


	/**
	 * Changes the current user for this PooledConnection.
	 * 
	 * @param subName user name of an authenticated user.
	 * @exception SQLException
	 */
	void setCurrentUser(String subName)
		throws SQLException;

	/** 
	 * Creates a new NClob object.
	 * 
	 * @return the new NClob object.
	 * 
	 * @throws SQLException - any database access error.
	 */
	NClob createNClob()
		throws SQLException;

	/** 
	 * Creates a new SQLXML instance associated with this connection.
	 * @return the newly created SQLXML instance associated with this
	 * connection.
	 * @throws SQLException if a database error occurs
	 */
	SQLXML createSQLXML()
		throws SQLException;
}

package com.welrovo.jdbc.extensions;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Connection extensions. Every method declares SQLException except getCryptoProtocolVersionName.
 */
public interface ExtConnection
{
	/**
	 * Implicitly public static final, like every interface field.
	 */
	String	footprint	= "$Revision$";

	/** Sets clientApplicationName
	 @param value    Sets the client's clientApplicationName value.
	 @throws	SQLException
	 */
	void setClientApplicationName(String value)
		throws SQLException;

	/** Gets clientApplicationName
	 @throws	SQLException
	 */
	String getClientApplicationName()
		throws SQLException;

	/** Sets ApplicationName
	 @param value    Sets the client's ApplicationName value.
	 @throws	SQLException
	 */
	void setApplicationName(String value)
		throws SQLException;

	/** Gets ApplicationName
	 @throws	SQLException
	 */
	String getApplicationName()
		throws SQLException;

	/** Sets clientHostName
	 @param value    Sets the client's clientHostName value.
		@throws	SQLException
	 */
	void setClientHostName(String value)
		throws SQLException;

	/** Gets clientHostName
		@throws	SQLException
	 */
	String getClientHostName()
		throws SQLException;

	/** Sets clientUser
	 @param value    Sets the client's clientUser value.
		@throws	SQLException
	 */
	void setClientUser(String value)
		throws SQLException;

	/** Gets clientUser
		@throws	SQLException
	 */
	String getClientUser()
		throws SQLException;

	/** Sets clientAccounting
	 @param value    Sets the client's clientAccounting value.
		@throws	SQLException
	 */
	void setClientAccountingInfo(String value)
		throws SQLException;

	/** Gets clientAccounting
		@throws	SQLException
	 */
	String getClientAccountingInfo()
		throws SQLException;

	/** Sets AccountingInfo
	 @param value    Sets the client's AccountingInfo value.
	 @throws	SQLException
	 */
	void setAccountingInfo(String value)
		throws SQLException;

	/** Gets AccountingInfo
	 @throws	SQLException
	 */
	String getAccountingInfo()
		throws SQLException;


	/** Sets clientProgramID
	 @param value    Sets the client's clientProgramID value.
		@throws	SQLException
	 */
	void setClientProgramID(String value)
		throws SQLException;

	/** Gets clientProgramID
		@throws	SQLException
	 */
	String getClientProgramID()
		throws SQLException;

	/** Sets ProgramID
	 @param value    Sets the client's ProgramID value.
	 @throws	SQLException
	 */
	void setProgramID(String value)
		throws SQLException;

	/** Gets ProgramID
	 @throws	SQLException
	 */
	String getProgramID()
		throws SQLException;

	/** 
	 * Aborts an active connection and releases any database and JDBC resources
	 * currently held by the connection.
	 *
	 * @see java.sql.Connection#close()
	 * @throws SQLException
	 */
	void abortConnection()
		throws SQLException;

	/** 
	 * Returns the authenticated user name of the current user associated with the
	 * connection in use.
	 *  
	 * @throws SQLException
	 */
	String getCurrentUser()
		throws SQLException;

	/** 
	 * Sets the user to be used for this connection.
	 * 
	 * @param userNamePassword the user to be used for this connection.
	 * 
	 * @throws SQLException
	 */
	void setCurrentUser(String userNamePassword)
		throws SQLException;

	/** 
	 * Sets the user to be used for this connection.
	 * 
	 * @param user a String object containing the name of the user to be 
	 *  used for this connection.
	 * @param properties the properties for the user.
	 * 
	 * @throws SQLException
	 */
	void setCurrentUser(String user, Properties properties)
		throws SQLException;

	/** 
	 * Sets the user to be used for this connection.
	 * 
	 * @param user the subject of the user to be used for this connection.
	 * 
	 * @throws SQLException
	 */
	void setCurrentUser(Subject user)
		throws SQLException;

	/** 
	 * Sets the user to be used for this connection.
	 * 
	 * @param user the subject of the user to be used for this connection.
	 * @param properties the properties for the user.
	 * 
	 * @throws SQLException
	 */
	void setCurrentUser(Subject user, Properties properties)
		throws SQLException;


	/** 
	 * Resets the user being used for this connection.
	 * @throws SQLException
	 */
	void resetUser()
		throws SQLException;

	/** 
	 * Returns true for connections that support reauthentication.
	 * @throws SQLException
	 */
	boolean supportsReauthentication()
		throws SQLException;

	/**
	 * The returned monitor exposes pool size, hit and miss counts, freezing, and import or export
	 * of pooled statements.
	 */
	ExtStatementPoolMonitor
		getStatementPoolMonitor()
		throws SQLException;

	/** 
	 * Sets a connection level attribute.
	 * @param property
	 * @param value
	 */
	
	void setAttribute(
		String property,
		Object value
	)
		throws SQLException;

	/** 
	 * Gets a connection level attribute.
	 * @param property
	 */
	
	Object getAttribute(
		String property
	)
		throws SQLException;

	/** 
	 * Creates a java.sql.Struct of the named SQL type with the given attributes.
	 */
	Struct createStruct(
		String type,
		Object[] attributes
		)
		throws SQLException;

	/** 
	 * Creates a java.sql.Array of the named SQL type with the given elements.
	 */
	Array createArray(
		String type,
		Object[] elements
	)
	throws SQLException;

	
	/** 
	 * Returns the Java character set used to communicate with the server.
	 * @return the Java character set used to communicate with the server.<br>
	 * @throws SQLException - any exception information related to a database access error.
	 */
	String getCommunicationCharset()
		throws SQLException;

	/** 
	 * Returns the Java character set used to communicate with the server in unicode.
	 * @return the Java character set used to communicate with the server in unicode.<br>
	 * @throws SQLException - any exception information related to a database access error.
	 */
	String getUnicodeCommunicationCharset()
		throws SQLException;
	
	/**
	 * Timeout in milliseconds, matching the setter's parameter name.
	 */
	int getNetworkTimeout() throws SQLException;

	/**
	 * Unlike java.sql.Connection.setNetworkTimeout, this takes no Executor.
	 */
	void setNetworkTimeout(int milliseconds) throws SQLException;


    /**
     *
     * Returns the name of the cryptographic protocol version in use.
     *
     */
	String getCryptoProtocolVersionName();
}

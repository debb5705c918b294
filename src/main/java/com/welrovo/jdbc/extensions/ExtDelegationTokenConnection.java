/*
 * Declares getting a delegation token for an owner and a renewer, and cancelling or renewing a
 * token given as a string.
 */
package com.welrovo.jdbc.extensions;

import java.sql.SQLException;

public interface ExtDelegationTokenConnection {

	public String getDelegationToken(String tokenOwnerName, String tokenRenewerName) throws SQLException;

	public void cancelDelegationToken(String token) throws SQLException;  

	public void renewDelegationToken(String token) throws SQLException;  
}

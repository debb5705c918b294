/*
 * Declares integer length getters for client information fields such as application name, host
 * name, user, accounting info and program ID. Each may throw SQLException.
 */
package com.welrovo.jdbc.extensions;

import java.sql.SQLException;

public interface ExtDatabaseMetaData
{
	String	footprint	= "$Revision$";

	int getClientApplicationNameLength() throws SQLException;

	int getClientHostNameLength() throws SQLException;

	int getClientUserLength() throws SQLException;

	int getClientAccountingInfoLength() throws SQLException;

	int getClientProgramIDLength() throws SQLException;

	int getClientActionLength() throws SQLException;

	int getClientIDLength() throws SQLException;

	int getClientModuleLength() throws SQLException;
}

/*
 * Specializes the Postcore connection for Greenplum: it answers as PostgreSQL, turns the prepare
 * threshold on by default, supplies a new GreenplumEscapeTranslator on each call, and enables two
 * features based on the server's major version.
 */
package com.welrovo.jdbc.greenplum;

import com.welrovo.jdbc.greenplum.base.BaseEscapeTranslator;
import com.welrovo.jdbc.greenplum.postcore.PostcoreConnection;

import java.sql.SQLException;

public class GreenplumImplConnection extends PostcoreConnection
{
	@Override
	protected boolean answersAsPostgreSQL()
	{
		return true;
	}

	@Override
	protected boolean getEnablePrepareThresholdDefaultValue()
	{
		return true;
	}

	@Override
	public BaseEscapeTranslator greenplumEscapeTranslator() throws SQLException
	{
		return new GreenplumEscapeTranslator();
	}

	// Available from server major version 7 on
	@Override
	public boolean supportsIdentityAndGeneratedColumns()
	{
		// For example, major version 6 gives false and 7 gives true.
		return greenplumMajorVersion >= 7;
	}

	// Available from server major version 7 on
	@Override
	public boolean defaultsOnlyThroughPgGetExpr()
	{
		return greenplumMajorVersion >= 7;
	}
}

package com.welrovo.jdbc.extensions;

import com.welrovo.jdbc.base.BaseConnectionInternal;
import com.welrovo.jdbc.mongodb.base.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 Factory for creating a {@link com.welrovo.jdbc.extensions.DDBulkLoad} object.
 */
public final class DDBulkLoadFactory
{
	static final String	footprint	= "$Revision$";

	/**
	 Create (instantiate) an {@link com.welrovo.jdbc.extensions.DDBulkLoad} object.
	 @param connection	the {@link java.sql.Connection} with which the
	 {@link com.welrovo.jdbc.extensions.DDBulkLoad}
	 object is associated.
	 @return				the new {@link com.welrovo.jdbc.extensions.DDBulkLoad} object.
	 */
	public static final DDBulkLoad getInstance(Connection connection)
		throws SQLException
	{
		// 0 means no error. The null test must come before isClosed, and the closed test before
		// the type check.
		int code = 0;

		// message codes: invalid object, closed object, unsupported connection
		if (connection == null)
			code = 6164;
		else if (connection.isClosed())
			code = 6166;
		else if (!(connection instanceof BaseConnectionInternal))
			code = 6165;

		// Only connections implementing BaseConnectionInternal can create bulk load objects. Every
		// other Connection implementation is rejected with 6165.
		if (code == 0)
			return ((BaseConnectionInternal)connection).createBulkLoadObject();

		BaseMessages messages = new BaseMessages();
		// Every rejection uses SQLState HY000; only the message text, looked up from the code,
		// differs.
		throw new SQLException(messages.getMessage(code, null, false), "HY000");
	}
}

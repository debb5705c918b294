/*
 * Declares a getter and a setter for a statement's long data cache size.
 */
package com.welrovo.jdbc.extensions;

import java.sql.SQLException;

public interface ExtStatement
{
	String	footprint	= "$Revision$";

	void setLongDataCacheSize(int limit)
		throws SQLException;

	int getLongDataCacheSize()
		throws SQLException;
}

/*
 * Abstract pool monitor that adds export and import of statements through a file or stream to its
 * MBean interface. It also defines integer type codes for prepared and callable statements.
 */
package com.welrovo.jdbc.extensions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class ExtStatementPoolMonitor
	implements ExtStatementPoolMonitorMBean
{
	public static String footprint = "$Revision$";

	public static final int TYPE_PREPARED_STATEMENT = 1;
	public static final int TYPE_CALLABLE_STATEMENT = 2;

	public abstract void exportStatements(File file)
		throws SQLException;

	public abstract void exportStatements(OutputStream os)
		throws SQLException;

	public abstract void importStatements(File file)
		throws SQLException;

	public abstract void importStatements(InputStream is)
		throws SQLException;
}

package com.welrovo.jdbcspy.autorest;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.CommonDataSource;

/**
 * The spy logger of a data source: without a log attribute it writes to the data source's log
 * writer.
 */
public class SpyLoggerForDataSource extends SpyLogger {
	private CommonDataSource dataSource;

	public void init(CommonDataSource dataSource, String attributes) throws SQLException {
		this.dataSource = dataSource;
		setAttributes(attributes);
	}

	@Override
	protected PrintWriter getWriter() {
		// No data source, or a log writer that cannot be read, gives null instead of an exception.
		try {
			return dataSource == null ? null : dataSource.getLogWriter();
		} catch (SQLException e) {
			return null;
		}
	}
}

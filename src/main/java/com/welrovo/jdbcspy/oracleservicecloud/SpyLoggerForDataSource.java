package com.welrovo.jdbcspy.oracleservicecloud;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;

/** The spy logger of a data source: without a log option it writes to the data source's log writer. */
public class SpyLoggerForDataSource extends SpyLogger {
	private DataSource dataSource;

	public void init(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	protected PrintWriter getWriter() {
		try {
			// This is null when no data source is set or its log writer cannot be read, and
			// println then drops the line.
			return dataSource == null ? null : dataSource.getLogWriter();
		} catch (SQLException e) {
			return null;
		}
	}
}

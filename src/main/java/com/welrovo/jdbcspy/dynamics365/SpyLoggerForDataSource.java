package com.welrovo.jdbcspy.dynamics365;

import javax.sql.DataSource;

/** The spy log of a data source: its first line names the data source it logs for. */
public class SpyLoggerForDataSource extends SpyLogger {
    public void init(DataSource dataSource) {
        println("spy for " + dataSource.getClass().getName());
    }
}

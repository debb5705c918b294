package com.welrovo.jdbcspy.sforce;

import javax.sql.DataSource;

/** The spy log of a data source: it names the data source it logs for. */
public class SpyLoggerForDataSource extends SpyLogger {
    private DataSource dataSource;

    public void init(DataSource dataSource) {
        this.dataSource = dataSource;
        println("DataSource " + dataSource.getClass().getName() + " spy log started");
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}

package com.welrovo.jdbcspy.sforce;

import java.util.Properties;

import javax.sql.DataSource;

/** The spy log of a data source: it names the data source it logs for. */
public class SpyLoggerForDataSource extends SpyLogger {
    private DataSource dataSource;

    /** Runs before setOptions, so the header waits until the options have chosen the log. */
    public void init(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public synchronized void setOptions(Properties options) {
        super.setOptions(options);
        println("DataSource " + dataSource.getClass().getName() + " spy log started");
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}

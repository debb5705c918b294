package com.welrovo.jdbcspy.dynamics365;

import java.util.Properties;

import javax.sql.DataSource;

/** The spy log of a data source: its first line names the data source it logs for. */
public class SpyLoggerForDataSource extends SpyLogger {
    private String header;

    /** Runs before setOptions, so the header waits until the options have chosen the log. */
    public void init(DataSource dataSource) {
        header = "spy for " + dataSource.getClass().getName();
    }

    @Override
    public void setOptions(Properties options) {
        super.setOptions(options);
        // Printed after super.setOptions so the header goes to the log just chosen. Every call to
        // setOptions writes it again.
        println(header);
    }
}

package com.welrovo.jdbc.sforce.phoenix.jdbcx;

import com.welrovo.jdbc.sforce.phoenix.api.PhoenixDriver;
import com.welrovo.jdbcx.sforce.base.BaseDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

/**
 * The data source of a phoenix driver: a connection is made by the part's driver (for
 * com.welrovo.jdbcx.NAME.XDataSource, com.welrovo.jdbc.NAME.XDriver) with the URL built from the
 * server, the port and the data source's name=value pairs.
 */
public abstract class PhoenixDataSource extends BaseDataSource {
    private static final long serialVersionUID = 1L;

    /** The part's driver class name, from this data source's class name. */
    protected String getDriverClassName() {
        // For example, com.welrovo.jdbcx.NAME.XDataSource gives com.welrovo.jdbc.NAME.XDriver.
        // Only a trailing "DataSource" is replaced.
        String n = getClass().getName();
        return n.replace(".jdbcx.", ".jdbc.").replaceAll("DataSource$", "Driver");
    }

    @Override
    protected String getFactoryClassName() {
        return getClass().getName() + "Factory";
    }

    protected PhoenixDriver getDriver() throws SQLException {
        try {
            // Loading with initialization runs the driver class's static setup before
            // DriverManager is searched. The first registered instance of that class is used.
            Class<?> c = Class.forName(getDriverClassName(), true, getClass().getClassLoader());
            for (java.util.Enumeration<Driver> e = java.sql.DriverManager.getDrivers(); e.hasMoreElements(); ) {
                Driver d = e.nextElement();
                if (c.isInstance(d)) {
                    return (PhoenixDriver) d;
                }
            }
        } catch (ClassNotFoundException e) {
            throw new SQLException("Driver class not found: " + getDriverClassName(), "08001", e);
        }
        throw new SQLException("Driver not registered: " + getDriverClassName(), "08001");
    }

    /** The connection URL of this data source. */
    public String getURL() throws SQLException {
        PhoenixDriver d = getDriver();
        StringBuilder sb = new StringBuilder(d.getUrlPrefix());
        // Example: prefix P, server "host", port 443 and pairs "a=1;b=2" give P//host:443;a=1;b=2.
        // Port 0 is left out, and the port is dropped when no server is set.
        if (serverName != null) {
            sb.append("//").append(serverName);
            if (portNumber != 0) {
                sb.append(':').append(portNumber);
            }
        }
        String pairs = implGetPropertyNameValuePairs();
        if (!pairs.isEmpty()) {
            sb.append(';').append(pairs);
        }
        return sb.toString();
    }

    @Override
    protected Connection connect(String user, String password) throws SQLException {
        return getDriver().connect(getURL(), credentials(user, password));
    }
}
